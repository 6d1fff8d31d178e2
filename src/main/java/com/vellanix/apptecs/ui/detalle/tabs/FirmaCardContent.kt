package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Contenido del botón de la tarjeta de firma del cliente: icono de edición y texto según haya firma o no. */
internal class FirmaCardContent(private val firmaOk: Boolean) {
    /**
     * Extension on RowScope, so it can only be called inside a Row, such as a button's content.
     */
    @Composable
    fun RowScope.Content() {
        // No content description, because the text beside it already names the action.
        androidx.compose.material3.Icon(
            Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Once a signature exists, the same button offers to replace it.
        Text(
            if (firmaOk) "Re-firmar cliente" else "Capturar firma cliente",
            fontWeight = FontWeight.SemiBold
        )
    }
}
