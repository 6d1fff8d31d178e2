/*
 * Renders the link card from the current Ui snapshot, handing it an align action that calls
 * iniciarAlineacion and a refresh action that calls refrescarEnlace.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Estado del enlace con las acciones de alinear y refrescar.
 */
class EnlaceCardItem(
    private val vm: AntenaViewModel,
    private val ui: State<AntenaViewModel.Ui>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EnlaceCard(
            ui = ui.value,
            onAlinear = IniciarAlineacionAction(vm),
            onRefrescar = RefrescarEnlaceAction(vm)
        )
    }
}
