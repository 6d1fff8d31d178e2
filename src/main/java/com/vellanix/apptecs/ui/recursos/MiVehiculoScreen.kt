/*
 * Shows the technician's assigned vehicle, drawing on the state that RecursosViewModel exposes. If
 * no vehicle is present, it shows a single centered message or a retry block. Otherwise a
 * LazyColumn lists, in this order: alerts from calcularAlertas, the photo, the detail card, a
 * fixed note and the tools kept in the vehicle. The refresh action and the retry block both call
 * vm.refrescar(), and the screen redraws whenever the collected state changes. The card
 * composables below take plain DTOs and hold no state of their own.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto
import com.vellanix.apptecs.data.api.dto.VehiculoRecursoDto
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.legible

/**
 * viewModel() returns the same RecursosViewModel instance for the current ViewModelStoreOwner, so
 * recompositions do not reload data.
 */
@Composable
fun MiVehiculoScreen(onBack: () -> Unit) {
    val vm: RecursosViewModel = viewModel()
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // triggers a recomposition.
    val state by vm.state.collectAsStateWithLifecycle()
    // If recursos is still null, for example before the first load, vehiculo is null and the
    // empty-state branch is shown.
    val vehiculo = state.recursos?.vehiculo
    // orEmpty turns a null recursos or a null tool list into an empty list, so the tools section
    // is skipped and never fails.
    val herramientas = state.recursos?.herramientas_vehiculo.orEmpty()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi vehículo") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Volver") } },
                actions = {
                    IconButton(onClick = { vm.refrescar() }) { Icon(Icons.Filled.Refresh, contentDescription = "Recargar") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary, titleContentColor = MaterialTheme.colorScheme.onPrimary, navigationIconContentColor = MaterialTheme.colorScheme.onPrimary, actionIconContentColor = MaterialTheme.colorScheme.onPrimary),
            )
        },
    ) { pad ->
        if (vehiculo == null) {
            // The centered box holds exactly one of three outputs: the retry block, the loading
            // text or the no-vehicle text.
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                // An error takes priority over loading, so error != null with loading == true
                // still shows retry. The elvis falls through to Text only when error is null,
                // because let on a non-null error yields Unit.
                state.error?.let { ReintentarBloque(it) { vm.refrescar() } }
                    ?: Text(if (state.loading) "Cargando…" else "Sin vehículo asignado", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            // Alerts are recomputed on every recomposition of this branch, since the result is not
            // remembered.
            val alertas = calcularAlertas(vehiculo)
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Alertas
                if (alertas.isNotEmpty()) {
                    // The header is added only when at least one alert exists, so an empty list
                    // leaves no empty section.
                    item { Header("ALERTAS") }
                    // No key is passed to items, so LazyColumn identifies alert rows by their
                    // position in the list.
                    items(alertas) { a -> AlertaCard(a) }
                }

                // Foto del vehículo
                item { FotoVehiculo(vehiculo) }

                // Identificación + fechas + métricas + notas
                item { DetallesVehiculo(vehiculo) }
                // This explanatory note always appears once a vehicle exists, whether or not there
                // are alerts.
                item {
                    Text(
                        "Aquí ves lo mismo que aparece en tus infografías. Las alertas vienen de la secretaria (las importantes) y se actualizan cuando cambian.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // Herramientas asignadas en el vehículo
                if (herramientas.isNotEmpty()) {
                    // Like the alerts, the tools section and its header appear only when the list
                    // is non-empty.
                    item { Header("HERRAMIENTAS EN EL VEHÍCULO") }
                    // Tool rows are also identified by position, because no key is given.
                    items(herramientas) { h -> HerramientaCard(h) }
                }
            }
        }
    }
}

// ─── Sub-componentes del módulo (mismo paquete) ──────────────────────────────

@Composable
internal fun FotoVehiculo(vehiculo: VehiculoRecursoDto) {
    // The Android context is needed to build the Coil ImageRequest.
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        // Null, empty and whitespace-only URLs all fall to the placeholder. Both branches are
        // 200dp tall, so the card height stays the same either way.
        if (!vehiculo.imagen_url.isNullOrBlank()) {
            // Crop fills the full-width 200dp band and trims whatever overflows, and crossfade
            // fades the image in once it loads.
            AsyncImage(
                model = ImageRequest.Builder(context).data(vehiculo.imagen_url).crossfade(true).build(),
                contentDescription = "Vehículo",
                modifier = Modifier.fillMaxWidth().height(200.dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(Modifier.fillMaxWidth().height(200.dp).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.DirectionsCar, null, Modifier.size(80.dp), tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

@Composable
internal fun DetallesVehiculo(vehiculo: VehiculoRecursoDto) {
    // Joins marca and modelo, dropping blank parts. For example, marca "A" with modelo " " gives
    // "A", and both set gives "A B". If both are blank the join is empty, so nombre is used, and
    // then "Vehículo".
    val titulo = listOfNotNull(vehiculo.marca?.takeIf { it.isNotBlank() }, vehiculo.modelo?.takeIf { it.isNotBlank() })
        .joinToString(" ").ifBlank { vehiculo.nombre?.takeIf { it.isNotBlank() } ?: "Vehículo" }
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(titulo, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // A year of 0 or null is hidden instead of being shown as "Año 0".
            vehiculo.anio?.takeIf { it > 0 }?.let { Text("Año $it", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Spacer(Modifier.height(8.dp))
            // Each text row appears only when its value is non-blank, and rows keep this fixed
            // order.
            vehiculo.placas?.takeIf { it.isNotBlank() }?.let { MetricRow("Placas", it) }
            vehiculo.color?.takeIf { it.isNotBlank() }?.let { MetricRow("Color", it) }
            vehiculo.numero_serie?.takeIf { it.isNotBlank() }?.let { MetricRow("VIN", it) }
            vehiculo.poliza_seguro?.takeIf { it.isNotBlank() }?.let { MetricRow("Póliza", it) }
            vehiculo.tarjeta_gasolina?.takeIf { it.isNotBlank() }?.let { MetricRow("Gasolina", it) }
            vehiculo.tarjeta_caseta?.takeIf { it.isNotBlank() }?.let { MetricRow("Caseta", it) }
            // Kilometre values appear only when greater than zero, with " km" added and no digit
            // grouping: 45000 becomes "45000 km".
            vehiculo.km_actual?.takeIf { it > 0 }?.let { MetricRow("Km actual", "$it km") }
            vehiculo.km_ultimo_servicio?.takeIf { it > 0 }?.let { MetricRow("Último servicio", "$it km") }
            vehiculo.intervalo_servicio_km?.takeIf { it > 0 }?.let { MetricRow("Intervalo", "$it km") }
            // These four date rows skip only null, so a blank string still produces a row with an
            // empty value.
            vehiculo.vigencia_seguro?.let { MetricRow("Seguro vence", it) }
            vehiculo.vigencia_verificacion?.let { MetricRow("Verificación vence", it) }
            vehiculo.proximo_servicio?.let { MetricRow("Próximo servicio", it) }
            vehiculo.ultimo_mantenimiento?.let { MetricRow("Último mantenimiento", it) }
            // Observations get an "Obs:" prefix and a muted color, while notas below are shown
            // plain, each after a 4dp gap.
            vehiculo.observaciones?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text("Obs: $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            vehiculo.notas?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun AlertaCard(alerta: AlertaVehiculo) {
    // One derived color drives the icon tint, the title and a 10% alpha background, so each card's
    // tint matches its tone.
    val tono = legible(alerta.tone.color)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tono.copy(alpha = 0.10f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, null, Modifier.size(24.dp), tint = tono)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all the width left after the icon and spacer, so
            // long details wrap instead of pushing the icon away.
            Column(Modifier.weight(1f)) {
                Text(alerta.titulo, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = tono)
                Text(alerta.detalle, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
internal fun Header(label: String) {
    // The 12dp top padding adds extra space above each section, on top of the list's 8dp spacing
    // between items.
    Text(label, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 12.dp, start = 4.dp))
}

@Composable
internal fun HerramientaCard(herramienta: HerramientaAsignadaDto) {
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // A tool image sits in a 54dp square, scaled with Fit over white and clipped to 8dp
            // corners. The placeholder uses the same box, so rows stay aligned.
            if (!herramienta.imagen_url.isNullOrBlank()) {
                AsyncImage(
                    model = ImageRequest.Builder(context).data(herramienta.imagen_url).crossfade(true).build(),
                    contentDescription = herramienta.nombre,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.height(54.dp).width(54.dp).clip(RoundedCornerShape(8.dp)).background(Color.White),
                )
            } else {
                Box(Modifier.height(54.dp).width(54.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Build, null, tint = MaterialTheme.colorScheme.primary)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A null nombre falls back to "Herramienta", but a blank one is shown as is.
                Text(herramienta.nombre ?: "Herramienta", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                // The serial line appears only when non-blank, with an "SN " prefix.
                if (!herramienta.serial.isNullOrBlank()) Text("SN ${herramienta.serial}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The elvis supplies the non-null String that Text needs. The check before it
                // already excludes null and blank values.
                if (!herramienta.observaciones.isNullOrBlank()) Text(herramienta.observaciones ?: "", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
