/*
 * Turns raw incident data (activity types, server timestamps, responsible names, errors, severity
 * numbers) into Spanish text for users, and provides small Compose pieces for the incident
 * screens: a collapsible guide, a warning bar and a card for activities waiting to upload. All
 * three type helpers run the input through claveTipo first, so the label, the help text and the
 * template always agree on which branch a type falls into. Timestamps go through parseFecha, which
 * gives null on bad input, so callers fall back to the raw string or to null. Only ComoSeHaceCard
 * keeps state, its own expanded flag.
 */
package com.vellanix.apptecs.ui.incidencias

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.repo.PorEnviar
import com.vellanix.apptecs.ui.components.StatusTone
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import retrofit2.HttpException

// ===== Helpers de presentación =====

const val MSG_SIN_SENAL = "No hay señal. No se envió; intenta cuando tengas señal."

/**
 * Each value, once passed through claveTipo, hits a named branch in the helpers below, for example
 * "Restauracion" becomes "restauracion" and is labelled "Restauración"; "Nota" falls into the else
 * branch.
 */
val TIPOS_ACTIVIDAD = listOf("Diagnostico", "Accion", "Restauracion", "Nota")

// Normaliza el tipo: minúsculas, sin espacios ni guiones.
private fun claveTipo(tipo: String?) =
  (tipo ?: "").lowercase().replace(" ", "").replace("-", "")

// Nombre amigable del tipo de actividad.
fun etiquetaTipo(tipo: String?) = when (claveTipo(tipo)) {
  "diagnostico", "diagnóstico" -> "Diagnóstico"
  "accion", "acción" -> "Acción"
  "restauracion", "restauración" -> "Restauración"
  "postmortem" -> "Informe final"
  else -> "Nota"
}

// Descripción corta de cada tipo.
fun ayudaTipo(tipo: String?) = when (claveTipo(tipo)) {
  "diagnostico", "diagnóstico" -> "Qué encontraste"
  "accion", "acción" -> "Qué hiciste"
  "restauracion", "restauración" -> "El servicio ya funciona"
  "postmortem" -> "Resumen final de la falla"
  else -> "Cualquier otro dato"
}

// Guía con campos sugeridos para cada tipo de actividad.
fun guiaActividad(tipo: String?): String = when (claveTipo(tipo)) {
  "diagnostico", "diagnóstico" -> "Qué encontré:\nMediciones o valores:\nQué se necesita para repararlo:"
  "accion", "acción" -> "Qué hice:\nMaterial que usé:\nQué falta:"
  "restauracion", "restauración" -> "Cómo quedó reparado:\nMaterial que usé:\nMediciones finales:\nPendientes o riesgos:"
  else -> "Escribe el dato que quieras dejar anotado."
}

/**
 * Indexed by Calendar.MONTH, which counts from zero, so index 0 is "ene" and the array must keep
 * twelve entries.
 */
private val MESES = arrayOf("ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic")

/**
 * Blank input or any parse failure gives null; the text is trimmed first and read in the device's
 * default time zone, with Locale.US so digits are parsed as ASCII.
 */
private fun parseFecha(s: String?): Date? = try {
  if (s.isNullOrBlank()) null else
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.trim())
} catch (_: Throwable) { null }

/**
 * Builds a new formatter on each call and prints 24-hour time in the device's default time zone.
 */
fun horaCorta(ms: Long): String =
  SimpleDateFormat("HH:mm", Locale.US).format(Date(ms))

fun fechaLegible(s: String?): String {
  // Unparseable text is returned as it came, and null becomes "—", so the UI never shows an empty
  // field.
  val d = parseFecha(s) ?: return s ?: "—"
  val hora = SimpleDateFormat("HH:mm", Locale.US).format(d)
  val c = Calendar.getInstance().apply { time = d }
  val hoy = Calendar.getInstance()
  // Subtracting one from DAY_OF_YEAR rolls back across the new year, which is why mismoDia
  // compares the year as well as the day.
  val ayer = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
  // Older dates print as day of month, month abbreviation and time with no year, so a date from a
  // past year reads like one from this year.
  return when {
    mismoDia(c, hoy) -> "Hoy $hora"
    mismoDia(c, ayer) -> "Ayer $hora"
    else -> "${c.get(Calendar.DAY_OF_MONTH)} ${MESES[c.get(Calendar.MONTH)]} $hora"
  }
}

/**
 * Both the year and the day of the year must match, otherwise the same day number in different
 * years would count as equal.
 */
private fun mismoDia(a: Calendar, b: Calendar) =
  a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
      a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

// "14:35" o null si la fecha no se entiende.
fun horaDe(fecha: String?): String? = parseFecha(fecha)?.time?.let { horaCorta(it) }

// "Sistema" en vez de un id interno ("0", "Detector automático", vacío).
fun nombreResponsable(r: String?): String {
  // "0" must match exactly, while the named phrases are compared ignoring case; anything else is
  // returned trimmed.
  val x = (r ?: "").trim()
  return if (x.isEmpty() || x == "0" ||
    x.equals("Detector automático", true) ||
    x.equals("Detector automatico", true) ||
    x.equals("Sistema", true)) "Sistema" else x
}

// true si el autor es el propio sistema (vacío, "—" o "Sistema").
fun esDelSistema(autor: String?): Boolean {
  // Does not recognise "0" or "Detector automático"; a name first normalised by nombreResponsable
  // becomes "Sistema", which this check does accept.
  val a = (autor ?: "").trim()
  return a.isEmpty() || a == "—" || a.equals("Sistema", true)
}

// Convierte un Throwable en mensaje legible para el usuario.
fun mensajeError(e: Throwable, porDefecto: String): String = when (e) {
  is IOException -> MSG_SIN_SENAL
  is HttpException -> runCatching { e.response()?.errorBody()?.string() }
    .getOrNull()
    ?.let {
      // Reads the error body as text, parses it as JSON and takes its "error" field; a missing
      // field gives "", which takeIf turns into null, and a body that is not JSON or cannot be
      // read also ends in porDefecto.
      runCatching { JSONObject(it).optString("error") }.getOrNull()?.takeIf { s -> s.isNotBlank() }
    } ?: porDefecto
  else -> porDefecto
}

// Abre la ubicación en una app de mapas del teléfono.
fun abrirEnMapa(context: Context, direccion: String) {
  // The geo URI with coordinates 0,0 and a q parameter asks a map app to search for the text;
  // Uri.encode escapes spaces and symbols in the address.
  val uri = Uri.parse("geo:0,0?q=" + Uri.encode(direccion))
  // runCatching swallows the failure when no app handles geo URIs, so the tap does nothing instead
  // of crashing.
  runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
}

// Explicación visual de cómo se trabaja una incidencia (expandible).
@Composable
fun ComoSeHaceCard(modifier: Modifier = Modifier) {
  // rememberSaveable keeps the open or closed state across configuration changes such as rotation;
  // the card starts closed.
  var abierta by rememberSaveable { mutableStateOf(false) }
  Card(
    modifier = modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(
      containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f))
  ) {
    Column(Modifier.padding(12.dp)) {
      // The whole header row is the tap target, not just the arrow.
      Row(
        Modifier.fillMaxWidth().clickable { abierta = !abierta },
        verticalAlignment = Alignment.CenterVertically
      ) {
        Icon(Icons.Default.HelpOutline, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text("Cómo se hace", fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        // Only this arrow has a content description, so screen readers hear "Ocultar" or
        // "Mostrar"; the help icon is decorative.
        Icon(
          if (abierta) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
          contentDescription = if (abierta) "Ocultar" else "Mostrar")
      }
      // The steps are composed only while the card is open, and they animate in and out.
      AnimatedVisibility(visible = abierta) {
        Column {
          Spacer(Modifier.height(6.dp))
          Paso("1", "Recibes el aviso y confirmas que tienes la información. Por ahora \"Enterado\" se registra en tu teléfono y se unificará con el equipo cuando exista el flujo global.")
          Paso("2", "Cambia el estado cuando corresponda.")
          Paso("3", "Anota horas o costo cuando haya trabajo real.")
          Paso("4", "Agrega reportes, evidencia y fotografías.")
        }
      }
    }
  }
}

/**
 * Top alignment keeps the step number level with the first line when the text wraps.
 */
@Composable
private fun Paso(n: String, t: String) {
  Row(verticalAlignment = Alignment.Top) {
    Text(n, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.width(6.dp))
    Text(t, style = MaterialTheme.typography.bodySmall)
  }
}

// Barra de aviso reutilizable con color y texto.
@Composable
fun BarraAviso(texto: String, modifier: Modifier = Modifier) {
  // Tinted with the warning tone at 15% alpha, with the same tone at full strength on the icon.
  Card(
    modifier = modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(containerColor = StatusTone.WARN.color.copy(alpha = 0.15f))
  ) {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
      Icon(Icons.Default.Warning, contentDescription = null,
        modifier = Modifier.size(18.dp), tint = StatusTone.WARN.color)
      Spacer(Modifier.width(8.dp))
      Text(texto, style = MaterialTheme.typography.bodySmall)
    }
  }
}

// Tarjeta de una actividad pendiente (nota/acción/foto) con su estado.
@Composable
fun PorEnviarCard(p: PorEnviar) {
  Card(
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(
      containerColor = StatusTone.WARN.color.copy(alpha = 0.12f))
  ) {
    Column(Modifier.padding(12.dp)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.CloudUpload, contentDescription = null, modifier = Modifier.size(20.dp), tint = StatusTone.WARN.color)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
          Text("Por enviar · ${etiquetaTipo(p.tipo)}", fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge)
          // fallido chooses between a failed-upload message that points to Pendientes and the
          // normal waiting-for-signal message.
          Text(if (p.fallido) "No se pudo enviar. Revísala en Pendientes." else "Se subirá cuando haya señal",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
      }
      // Blank text is skipped so that a photo-only item shows no empty gap.
      if (p.texto.isNotBlank()) { Spacer(Modifier.height(6.dp)); Text(p.texto, style = MaterialTheme.typography.bodyMedium) }
      if (p.fotos.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
          // At most six thumbnails appear, with nothing to show that more exist; six at 56dp with
          // 6dp gaps need 366dp of width.
          for (path in p.fotos.take(6)) {
            // Paths are local files, which Coil loads directly from the File model.
            val f = File(path)
            AsyncImage(
              model = f, contentDescription = null, contentScale = ContentScale.Crop,
              modifier = Modifier
                .size(56.dp)
                .androidxClip()
            )
          }
        }
      }
    }
  }
}

// Recorta con esquinas redondeadas de 8dp.
private fun Modifier.androidxClip(): Modifier =
  this.then(Modifier.clip(RoundedCornerShape(8.dp)))

/**
 * Lower numbers mean wider impact; any value outside 1 to 3, including 0 or a negative, reads as a
 * minor problem.
 */
fun ayudaSeveridad(sev: Int): String = when (sev) {
  1 -> "Muchos clientes sin servicio"
  2 -> "Varios clientes afectados"
  3 -> "Afecta a pocos clientes"
  else -> "Molestia menor"
}
