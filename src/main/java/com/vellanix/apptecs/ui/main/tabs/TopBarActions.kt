/*
 * Builds the top bar's action row as a composable function object. It shows three icon buttons in
 * a fixed order: the first two pass taps to callbacks supplied by the caller, and the last resets
 * the diagnosis through the view model.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Sensors
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Acciones del TopBar. Emite en orden: botón de escáner de antena,
 * botón de escáner Wi-Fi y el `IconButton` que dispara el `vm.reset()`.
 */
internal class TopBarActions(
    private val onOpenAntena: () -> Unit,
    private val onOpenWifi: () -> Unit,
    private val vm: DiagViewModel
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(onClick = onOpenAntena) {
            Icon(
                Icons.Rounded.Sensors,
                contentDescription = "Escanear antena"
            )
        }
        IconButton(onClick = onOpenWifi) {
            Icon(
                Icons.Rounded.Wifi,
                contentDescription = "Escanear Wi-Fi"
            )
        }
        // A new ResetDiagnosticClick is created on every recomposition. Each one holds only vm, so
        // every instance triggers the same vm.reset().
        IconButton(onClick = ResetDiagnosticClick(vm)) {
            Icon(
                Icons.Rounded.Refresh,
                contentDescription = "Limpiar y empezar de nuevo"
            )
        }
    }
}
