/*
 * Wraps TarjetaPrincipal as a lazy-list item, giving it the current step plus connect and retry
 * callbacks that both call into the view model.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class TarjetaPrincipalItem(

        private val ui: Ui,

        private val paso: PasoAntena,

        private val vm: AntenaViewModel,

        ) {

    @Composable
    operator fun LazyItemScope.invoke() =
            TarjetaPrincipal(ui, paso, ConectarAction(vm), ReintentarAction(vm))

}
