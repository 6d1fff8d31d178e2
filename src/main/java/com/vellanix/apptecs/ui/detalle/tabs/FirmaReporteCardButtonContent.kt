/*
 * Draws the content of the signature card button: an edit icon, a gap and a label chosen from the
 * two flags.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class FirmaReporteCardButtonContent(
    private val revisando: Boolean,
    private val firmaOk: Boolean,
) : @Composable RowScope.() -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // contentDescription is null, so the text beside the icon is what describes the button.
        Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = when {
                revisando -> "Revisando fotos…"
                firmaOk   -> "Re-firmar cliente"
                else      -> "Capturar firma del cliente"
            },
            fontWeight = FontWeight.SemiBold,
        )
    }
}
