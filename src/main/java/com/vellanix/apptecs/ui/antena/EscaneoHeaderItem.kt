/*
 * Renders the scan header from the current Ui snapshot; its onEscanear callback is an
 * EscanearAction, so invoking it calls vm.escanear.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Cabecera del escaneo con la accion de escanear.
 */
class EscaneoHeaderItem(
    private val vm: AntenaViewModel,
    private val ui: State<AntenaViewModel.Ui>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EscaneoHeader(
            ui = ui.value,
            onEscanear = EscanearAction(vm)
        )
    }
}
