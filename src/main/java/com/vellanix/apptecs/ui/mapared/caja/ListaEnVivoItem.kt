/*
 * Draws the header of a live box view inside a lazy list item: a distance line when the response
 * carries meters, three status counters built from the summary, an optional extra note, and an
 * empty-state message when there are no services. A missing summary makes every counter show 0,
 * and the extra note changes the bottom spacing of the counter row.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.data.api.dto.CajaVivoResumen
import com.vellanix.apptecs.data.api.dto.CajaVivoServicio
import com.vellanix.apptecs.ui.mapared.textoDistancia

@Composable
internal fun LazyItemScope.ListaEnVivoItem(
    response: CajaVivoResponse,
    extra: String,
    servicios: List<CajaVivoServicio>,
    resumen: CajaVivoResumen?,
) {
    // Distancia a la caja, sólo cuando la respuesta trae los metros.
    if (response.metros != null) {
        Row(
            modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so the text beside it carries the meaning.
            Icon(Icons.Filled.Place, null, tint = VerdeD, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Estás a ${textoDistancia(response.metros)} de la caja",
                color = VerdeD, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
            )
        }
    }

    // Tres contadores; "offline" suma sin_fibra y caida.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = if (extra.isEmpty()) 10.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each counter gets an equal third of the row through weight(1f).
        Contador((resumen?.en_linea ?: 0).toString(), "online", Color(0xFFEEF6E4), VerdeD, Modifier.weight(1f))
        Contador((resumen?.sin_energia ?: 0).toString(), "dying gasp", Color(0xFFFFF4DC), AmbarTxt, Modifier.weight(1f))
        // For example, sin_fibra 3 and caida 2 give offline 5; any null value counts as 0.
        Contador(((resumen?.sin_fibra ?: 0) + (resumen?.caida ?: 0)).toString(), "offline", Color(0xFFFBE4E2), RojoTxt, Modifier.weight(1f))
    }
    // When extra is shown, the counter row keeps 4dp below it and this text adds 10dp, so the
    // section still ends 10dp down, as it does without extra.
    if (extra.isNotEmpty()) Text(extra, color = TextoGris, fontSize = 12.sp, modifier = Modifier.padding(start = 2.dp, bottom = 10.dp))
    // servicios is only checked for emptiness here.
    if (servicios.isEmpty()) Text(
        text = "Esta caja todavía no tiene servicios.",
        color = TextoGris, fontSize = 14.sp, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
    )
}
