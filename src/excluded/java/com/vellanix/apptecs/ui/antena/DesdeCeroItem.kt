/*
 * Wraps DesdeCeroCard as a lazy-list item, feeding it screen state and view-model callbacks.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class DesdeCeroItem(

        private val ui: Ui,

        private val vm: AntenaViewModel,

        ) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // The hostname is read from vm again on each recomposition, and formateandoPost is always
        // true here.
        DesdeCeroCard(ui, vm.hostnameSugerido(), DesdeCeroCardAction(vm), formateandoPost = true)
    }

}
