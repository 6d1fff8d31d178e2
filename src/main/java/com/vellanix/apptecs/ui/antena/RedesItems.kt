/*
 * Renders entry i of the vellanix list as a FilaRed row. Each row gets two callbacks: one that
 * calls enganchar for that network with the shared selection state, and one that passes an int to
 * seleccionarTorre and sets masOpciones.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.ui.antena.AntenaViewModel.RedUi
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class RedesItems(

        private val vellanix: List<RedUi>,

        private val ui: Ui,

        private val vm: AntenaViewModel,

        private val elegida: MutableState<RedUi?>,

        private val masOpciones: MutableState<Boolean>,

        ) {

    @Composable
    operator fun LazyItemScope.invoke(i: Int) {

        // i must be within the bounds of vellanix, otherwise this throws
        // IndexOutOfBoundsException.
        val r = vellanix[i]

        // Both callback objects are created anew on every recomposition of the row.
        FilaRed(
                r, ui,
                EngancharRedAction(r, ui, vm, elegida),
                SeleccionarTorreAction(vm, masOpciones)
        )

    }

}
