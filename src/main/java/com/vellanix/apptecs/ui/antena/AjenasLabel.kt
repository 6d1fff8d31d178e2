/*
 * Renders a row label that offers to show or hide other networks, followed by their count in
 * brackets.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.ui.antena.AntenaViewModel.RedUi

internal class AjenasLabel(

        private val ajenas: List<RedUi>,

        private val verAjenas: MutableState<Boolean>,

        ) {

    @Composable
    operator fun RowScope.invoke() {

        // Reading verAjenas.value here makes the label recompose when the flag changes; for
        // example, true with 3 entries gives "Ocultar otras redes (3)".
        Text((if(verAjenas.value) "Ocultar otras redes (" else "Ver otras redes (") + ajenas.size + ")")

    }

}
