package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.EquipoRackDto

/** Un equipo en el rack: su posición (U), nombre y clase; alto proporcional a las U que ocupa. */
@Composable
internal fun BloqueEquipo(e: EquipoRackDto, uTxt: String?, alto: Int, onClick: () -> Unit) {
    OutlinedCard(
        Modifier.fillMaxWidth().padding(vertical = 2.dp).heightIn(min = (28 * alto.coerceAtLeast(1)).dp).clickable(onClick = onClick),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(uTxt.orEmpty(), Modifier.width(44.dp), style = MaterialTheme.typography.labelSmall)
            Column {
                Text(e.nombre.orEmpty(), fontWeight = FontWeight.SemiBold)
                listOfNotNull(e.clase_txt, e.modelo?.takeIf { it.isNotBlank() }, e.puertos_txt?.takeIf { it.isNotBlank() })
                    .joinToString(" · ").takeIf { it.isNotEmpty() }
                    ?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
    }
}

/** Un espacio libre del rack. */
@Composable
internal fun FilaLibre(uTxt: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp, horizontal = 8.dp)) {
        Text(uTxt.orEmpty(), Modifier.width(44.dp), style = MaterialTheme.typography.labelSmall, color = Color.Gray)
        Text("libre", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
    }
}
