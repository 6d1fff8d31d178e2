/*
 * Shows a network row's title together with its signal.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class FabricaTituloTexto(
    private val r: AntenaViewModel.RedUi
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val sector = r.sector
        // The sector title wins when present; with no sector, or a sector whose title is null, the
        // SSID is used.
        val title =
            if (sector == null) {
                r.red.ssid
            } else {
                sector.titulo ?: r.red.ssid
            }
        val signal = r.red.signal
        // A null signal appears as a dash, for example "Casa · —".
        Text("$title · ${signal ?: "—"}")
    }
}
