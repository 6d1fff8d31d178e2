/*
 * Renders the connection card in a lazy list from the current Ui snapshot, with connect and retry
 * callbacks that are each built around the view model.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Estado de conexion con las acciones de conectar y reintentar.
 */
class ConexionCardItem(
    private val vm: AntenaViewModel,
    private val ui: State<AntenaViewModel.Ui>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ConexionCard(
            ui = ui.value,
            onConectar = ConectarAction(vm),
            onReintentarAhora = ReintentarAction(vm)
        )
    }
}
