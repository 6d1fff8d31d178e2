/*
 * Renders the client information tab of a report detail screen as a scrolling stack of cards. The
 * locally stored report entity is the base, and fields from the service response replace it where
 * present. InfoTab shows only a spinner until the entity exists, then builds its cards through
 * SectionCard, with LineKv, EstadoServicioBadge and EquipoRow drawing rows. The call button only
 * sets a remembered flag, and CallActionDialog then gets the report id, the en-route and in-work
 * states and the shared snackbar host, and clears the flag on dismiss. The Saldo and Equipos cards
 * appear only once the response carries that data.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.EquipoDto
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.data.local.ReporteEntity

/**
 * Info del cliente.
 *
 * Secciones:
 *  - Cliente: nombre + dirección + botones Llamar / Mapa.
 *  - Servicio: folio, plan, precio, tecnología, nodo y chip de estado.
 *  - Saldo: adeudo + meses vencidos, saldo a favor o al corriente, y próxima fecha de pago.
 *  - Equipos: marca/modelo con MAC e IP si las hay.
 */
@Composable
fun InfoTab(
    entity: ReporteEntity?,
    response: ServicioInfoResponse?,
    loading: Boolean,
    error: String?,
    /** Callback opcional. Cuando se provee, aparece el botón para liberar
     *  solo si el servicio está en ruta o en trabajo. */
    onLiberar: (() -> Unit)? = null,
) {
    // Captured here because the map button's click lambda runs outside composition and needs a
    // context to start the viewer activity.
    val context = LocalContext.current
    // Remembered so the same host survives recompositions; it is both drawn at the bottom of the
    // Box and handed to CallActionDialog, so messages the dialog posts appear on this screen.
    val snackbar = remember { SnackbarHostState() }
    // Controls whether CallActionDialog is composed; set by the call button and reset by the
    // dialog's onDismiss.
    var showCallDialog by remember { mutableStateOf(false) }

    // Without an entity there is nothing to show, so the early return skips every card and also
    // the call dialog.
    if (entity == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    // Primer teléfono con al menos 7 caracteres: el principal o, si no,
    // el primero que cumpla dentro de `entity.telefonosCsv`.
    val tel = entity.telefono?.takeIf { it.length >= 7 }
        ?: entity.telefonosCsv?.split(",")?.firstOrNull { it.length >= 7 }
    // The response value wins whenever it is non-null, so the entity's copy only fills in before
    // the service loads or when it lacks the field.
    val direccion = response?.servicio?.direccion ?: entity.direccion
    val cliente = response?.servicio?.cliente ?: entity.cliente
    // Both states come only from whether the timestamps are set; they feed the call dialog, and
    // the release button below checks the same two fields.
    val enRuta = entity.fechaEnRuta != null
    val enTrabajo = entity.inicio != null

    // A Box is used so the SnackbarHost can be layered over the scrolling column and aligned to
    // the bottom edge.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionCard("Cliente") {
                Text(cliente, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // A null or blank address adds neither the text nor its spacer.
                if (!direccion.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(direccion, style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The button is disabled and relabeled "Sin tel" when no number passes the
                    // 7-character filter; tapping it only opens the dialog.
                    OutlinedButton(
                        onClick = { showCallDialog = true },
                        modifier = Modifier.weight(1f),
                        enabled = tel != null,
                    ) {
                        Icon(Icons.Filled.Phone, null, Modifier.height(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(if (tel != null) "Llamar" else "Sin tel")
                    }
                    OutlinedButton(
                        onClick = {
                            // Coordenadas si las hay; si no, búsqueda por dirección.
                            val uri = if (entity.lat != null && entity.lon != null) {
                                // The coordinates go both in the path and in the q parameter, e.g.
                                // lat 19.4, lon -99.1 gives "geo:19.4,-99.1?q=19.4,-99.1".
                                Uri.parse("geo:${entity.lat},${entity.lon}?q=${entity.lat},${entity.lon}")
                            } else if (!direccion.isNullOrBlank()) {
                                // With no coordinates the address becomes a search query at 0,0;
                                // Uri.encode escapes it, so "Calle 5 #10" turns into
                                // "Calle%205%20%2310".
                                Uri.parse("geo:0,0?q=" + Uri.encode(direccion))
                            } else null
                            uri?.let {
                                // Any app registered for geo URIs can receive the view intent.
                                context.startActivity(Intent(Intent.ACTION_VIEW, it))
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = entity.lat != null || !direccion.isNullOrBlank(),
                    ) {
                        Icon(Icons.Filled.Place, null, Modifier.height(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Ir")
                    }
                }
            }

            val srv = response?.servicio
            SectionCard("Servicio") {
                // Loading is checked first, so an error arriving while still loading keeps the
                // spinner. If there is no service, no loading and no error, the card shows only
                // its title.
                when {
                    srv == null && loading -> CircularProgressIndicator(Modifier.height(24.dp))
                    srv == null && error != null -> Text(
                        "No se pudo cargar el servicio: $error",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    srv != null -> {
                        // A missing service number still renders, as "#—".
                        LineKv("Folio", "#" + (srv.no_servicio ?: "—"))
                        LineKv("Plan", srv.plan ?: "—")
                        // Zero, negative or null prices hide the row; otherwise the price is
                        // rounded to whole units, e.g. 349.0 gives "$349 / mes".
                        if ((srv.precio_plan ?: 0.0) > 0.0) {
                            LineKv("Precio", "$" + String.format("%.0f", srv.precio_plan) + " / mes")
                        }
                        // Any service whose fibra flag is false is shown as RF.
                        LineKv("Tecnología", if (srv.fibra) "Fibra" else "RF")
                        if (!srv.nodo.isNullOrBlank()) LineKv("Nodo", srv.nodo)
                        Spacer(Modifier.height(6.dp))
                        EstadoServicioBadge(srv.estado)
                    }
                }
            }

            // The whole Saldo card is skipped until the response has a service.
            response?.servicio?.let { srvSafe ->
                SectionCard("Saldo") {
                    // Debt takes precedence over credit: with saldo_adeudo 120.5 and saldo_favor
                    // 30 only "Adeudo: $120.50" shows. A null meses_adeudo prints as "0 mes(es)
                    // vencidos". Zero or null on both amounts falls to "Cuenta al corriente".
                    when {
                        (srvSafe.saldo_adeudo ?: 0.0) > 0.0 -> {
                            Text(
                                "Adeudo: $" + String.format("%.2f", srvSafe.saldo_adeudo),
                                color = Color(0xFFDC2626),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                "${srvSafe.meses_adeudo ?: 0} mes(es) vencidos",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        (srvSafe.saldo_favor ?: 0.0) > 0.0 -> {
                            Text(
                                "Saldo a favor: $" + String.format("%.2f", srvSafe.saldo_favor),
                                color = Color(0xFF15803D),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        else -> Text("Cuenta al corriente", style = MaterialTheme.typography.bodyMedium)
                    }
                    // The next payment date shows under whichever balance branch was taken, as
                    // long as it is not blank.
                    if (!srvSafe.fecha_corte.isNullOrBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text("Próximo pago: ${srvSafe.fecha_corte}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // A null list becomes empty, so the card is omitted; otherwise the title carries the
            // count, e.g. "Equipos (2)".
            val equipos = response?.equipos.orEmpty()
            if (equipos.isNotEmpty()) {
                SectionCard("Equipos (${equipos.size})") {
                    equipos.forEach { eq -> EquipoRow(eq) }
                }
            }

            // Botón para liberar: solo si hay callback y el servicio está
            // en ruta o en trabajo.
            if (onLiberar != null && (entity.fechaEnRuta != null || entity.inicio != null)) {
                Spacer(Modifier.height(8.dp))
                // The callback is passed straight through, so any state change after the release
                // is left to the caller.
                OutlinedButton(
                    onClick = onLiberar,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    border = BorderStroke(1.dp, Color(0xFFC62828)),
                ) {
                    Text("Liberar (en espera de otro intento)", fontWeight = FontWeight.SemiBold)
                }
                // Explains under the button that the release clears the en route / in work state
                // but keeps the assignment.
                Text(
                    "Quita el estado \"en ruta\" / \"en trabajo\". Sigue asignado a ti.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
            }

            Spacer(Modifier.height(24.dp))
        }

        // Placed after the column so snackbars are drawn on top of the cards, centered at the
        // bottom.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // Composed outside the Box, so the dialog is independent of the scroll position.
    if (showCallDialog) {
        CallActionDialog(
            idReporte = entity.id,
            enTrabajo = enTrabajo,
            enRuta = enRuta,
            snackbarHost = snackbar,
            onDismiss = { showCallDialog = false },
        )
    }
}

/**
 * Wraps each section in a full-width card, uppercasing the title (e.g. "Servicio" becomes
 * "SERVICIO"), and places the caller's content under a 6dp gap in the same column.
 */
@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top) {
            Text(
                title.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            content()
        }
    }
}

/**
 * Draws a "key: value" line with the key in the muted color; top alignment keeps the key on the
 * first line when a long value wraps.
 */
@Composable
private fun LineKv(key: String, value: String) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text(
            "$key: ",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Draws nothing for a null or blank state. Matching is exact and case-sensitive, so "activo" or
 * any unknown state gets the default blue-gray background, and the text is shown as received.
 */
@Composable
private fun EstadoServicioBadge(estado: String?) {
    if (estado.isNullOrBlank()) return
    val bg = when (estado) {
        "BAJA" -> Color(0xFF475569)
        "RECUPERACION" -> Color(0xFFDC2626)
        "SUSPENDIDO" -> Color(0xFFCA8A04)
        "ACTIVO" -> Color(0xFF15803D)
        else -> Color(0xFF246B83)
    }
    Text(
        text = estado,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .background(bg, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/**
 * Null brand or model parts are dropped before joining, e.g. marca "TP" with modelo null gives
 * "TP". If the result is blank, the row falls back to "Equipo #" plus the id. MAC and IP lines
 * appear only when non-blank.
 */
@Composable
private fun EquipoRow(eq: EquipoDto) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(
            text = listOfNotNull(eq.marca, eq.modelo).joinToString(" ").ifBlank { "Equipo #${eq.id}" },
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        if (!eq.mac.isNullOrBlank()) Text("MAC: ${eq.mac}", style = MaterialTheme.typography.labelSmall)
        if (!eq.ip.isNullOrBlank()) Text("IP: ${eq.ip}", style = MaterialTheme.typography.labelSmall)
    }
}
