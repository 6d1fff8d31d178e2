/*
 * Builds one dropdown menu entry for each item in cercanas. Each entry shows a bold title from
 * textoCajaCercana, then a smaller line with the distance and an optional PON prefix. Tapping an
 * entry clears the shared menuCajas flag before it passes the chosen DTO to onPickNap. The mapa
 * response is read only for its naps_regla type.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaResponse

internal class TiraMapaNormalMenu(
    private val cercanas: List<MapaNapCercanaDto>,
    private val onPickNap: (MapaNapCercanaDto) -> Unit,
    private val mapa: MapaResponse,
    private val menuCajas: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Contenido() {
        // An empty cercanas list adds no entries. Entries keep the list's order.
        cercanas.forEach { dto ->
            DropdownMenuItem(
                text = {
                    Column {
                        Text(
                            text = textoCajaCercana(dto),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The prefix appears only when naps_regla's tipo is exactly "olt" and
                        // pon_real is true. A null naps_regla, a null pon_real or any other tipo
                        // gives an empty prefix.
                        val etiquetaPon = run {
                            val tipoOlt = mapa.naps_regla?.tipo == "olt"
                            if (tipoOlt && dto.pon_real == true) "PON del módem · " else ""
                        }
                        // The "%.0f" format rounds to whole meters and uses the default locale.
                        // For example, 123.6 with the prefix gives "PON del módem · a 124 m".
                        val distTxt = etiquetaPon + "a ${"%.0f".format(dto.distancia_m)} m"
                        Text(
                            text = distTxt,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                },
                onClick = {
                    menuCajas.value = false
                    onPickNap(dto)
                },
            )
        }
    }
}
