package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Colour constants and the PasoSimple card, a tappable row with an icon, a title,
// a detail line and a chevron.
internal val Teal = Color(0xFF246B83)
private val Texto = Color(0xFF1B1F23)
internal val TextoGris = Color(0xFF40484C)

@Composable
private fun PasoSimple(icono: ImageVector, titulo: String, detalle: String, alTocar: () -> Unit) {
    // Padding comes before clickable in the modifier chain, so the 8dp bottom gap below the card
    // is not part of the tap area.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        contentColor = Texto,
        border = BorderStroke(1.dp, Color(0xFFE3E8EC)),
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).clickable(onClick = alTocar),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icons have no content description because the title and detail text carry the
            // meaning.
            Icon(icono, null, tint = Teal, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column all remaining width, which keeps the chevron at the
            // right edge and makes long titles wrap instead of pushing it out.
            Column(Modifier.weight(1f)) {
                Text(titulo, color = Texto, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                Text(detalle, color = TextoGris, fontSize = 12.5.sp)
            }
            Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFF9AA5AD))
        }
    }
}
