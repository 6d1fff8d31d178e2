/*
 * Renders a warning block shown while the fiber route is still missing, with wording that depends
 * on whether the service is new. The view model and UI state are held so the block can show the
 * route's reason text and, when a NAP exists, a button that toggles drawing mode through the view
 * model. Content is an extension on ColumnScope, so it must be called from inside a Column.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.MapaTrayectoriaDto

class RutaFaltanteContent(
    private val nuevo: Boolean,
    private val tray: MapaTrayectoriaDto,
    private val vm: MapaTabViewModel,
    private val state: State<MapaUiState>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(12.dp) 
        ) {
            // The two messages differ only by nuevo, and both say the service cannot be activated
            // without the route.
            Text(
                text = if (nuevo)
                    "Falta dibujar la ruta de la fibra, de la caja a la casa. Sin ella no se puede activar el servicio."
                else
                    "Falta dibujar la trayectoria de la fibra (desde la caja NAP hasta el domicilio, marcando por dónde pasa). Sin ella no se puede activar el servicio.",
                color = Color(0xFF78350F), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall
            )
            // A null, empty or whitespace-only motivo shows nothing, not even the spacer.
            tray.motivo?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(2.dp))
                Text(it, color = Color(0xFF92400E), style = MaterialTheme.typography.labelSmall)
            }
            // Botón para alternar el modo de dibujo, solo si hay caja NAP
            if (state.value.mapa?.nap != null) {
                Spacer(Modifier.height(6.dp))
                Button(
                    onClick = { vm.toggleDibujar() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF246B83),
                        contentColor = Color.White
                    )
                ) {
                    Text(
                        "📏 Dibujar trayectoria",
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
