/*
 * Wraps SaludCard as a lazy-list item, passing the screen state and a callback that runs the view
 * model's revisarSalud.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class SaludItem(

        private val ui: Ui,

        private val vm: AntenaViewModel,

        ) {

    @Composable
    operator fun LazyItemScope.invoke() = SaludCard(ui, RevisarSaludAction(vm))

}
