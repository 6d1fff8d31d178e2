package com.vellanix.apptecs.ui.trabajo

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.MotivoCambioEquipoDto
import com.vellanix.apptecs.data.api.dto.PrestamoDto
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.repo.FotoGps
import com.vellanix.apptecs.data.repo.MonitorRepository
import com.vellanix.apptecs.data.sync.ColaMapa
import java.io.File
import kotlinx.coroutines.launch

/**
 * Cambiar el equipo del cliente por uno del stock del técnico: motivo, equipo nuevo, nota y foto
 * de cámara (con GPS). Se envía o se encola con [ColaMapa.cambiarEquipo].
 */
@Composable
fun CambiarEquipoSheet(
    idReporte: Int,
    motivos: List<MotivoCambioEquipoDto>,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var cargado by remember { mutableStateOf<List<PrestamoDto>?>(null) }
    var motivo by remember { mutableStateOf<String?>(null) }
    var idEquipo by remember { mutableStateOf<Int?>(null) }
    var nota by remember { mutableStateOf("") }
    var foto by remember { mutableStateOf<File?>(null) }
    var enviando by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        val r = MonitorRepository(ctx).misEquiposPrestados()
        r.onFailure { error = it.message ?: "Error de red" }
        cargado = r.getOrDefault(emptyList())
    }
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: Bitmap? ->
        foto = bmp?.let { b -> File(ctx.cacheDir, "cambio_$idReporte.jpg").apply { outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } } }
    }
    // La hoja se abre con el stock ya leído.
    val stock = cargado ?: return
    AlertDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        title = { Text("Cambiar equipo") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                motivos.forEach { m ->
                    Row(Modifier.fillMaxWidth().clickable { motivo = m.clave }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = motivo == m.clave, onClick = { motivo = m.clave }); Text(m.texto ?: m.clave.orEmpty())
                    }
                }
                Text("Equipo nuevo", style = MaterialTheme.typography.labelMedium)
                if (stock.isEmpty() && error == null) Text("No tienes equipos en tu stock.")
                stock.forEach { p ->
                    Row(Modifier.fillMaxWidth().clickable { idEquipo = p.id_equipo }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = idEquipo != null && idEquipo == p.id_equipo, onClick = { idEquipo = p.id_equipo })
                        Text(p.herramienta ?: "Equipo #${p.id_equipo}")
                    }
                }
                OutlinedTextField(nota, { nota = it }, Modifier.fillMaxWidth(), label = { Text("Nota") })
                OutlinedButton(onClick = { camara.launch(null) }) { Text(if (foto == null) "Tomar foto" else "Foto lista ✓") }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !enviando && motivo != null && idEquipo != null && foto != null, onClick = {
                enviando = true
                scope.launch {
                    val gps = FotoGps.desde(true, LocationOneShot.ultimaConocida(ctx, 5 * 60_000L))
                    ColaMapa.cambiarEquipo(ctx, ApiClient.service(TokenStore(ctx.applicationContext)), idReporte,
                        idEquipo!!, motivo!!, nota, foto!!, gps)
                        .onSuccess { onChanged() }
                        .onFailure { error = it.message ?: "Error de red" }
                    enviando = false
                }
            }) { Text("Cambiar") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !enviando) { Text("Cancelar") } },
    )
}
