/*
 * Builds a dialog for collecting a comment plus camera or gallery photos as evidence, then hands
 * them to onConfirm. Camera shots and gallery copies land as files in the cache "photos" folder
 * and are passed to stampCamaraFoto or stampGaleriaFoto together with the shared photo list and
 * the counter of photos still being processed. That counter, with the photo count, caps the total
 * at COMENTARIO_MAX_FOTOS and keeps Enviar and Cancelar disabled while any photo is still in
 * flight. Sending requires a trimmed comment of at least COMENTARIO_MIN_LETRAS characters and at
 * least one photo.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Compared against the trimmed text, so "  hola  " counts 4 characters and is rejected.
 */
private const val COMENTARIO_MIN_LETRAS = 5
private const val COMENTARIO_MAX_FOTOS = 6

@Composable
fun AgregarComentarioDialog(
    sending: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (comentario: String, fotos: List<File>) -> Unit,
    soloCamara: Boolean = false,
    ayuda: String? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var comentario by remember { mutableStateOf("") }
    val fotos = remember { mutableStateListOf<File>() }
    var pendienteCamara by remember { mutableStateOf<File?>(null) }
    // The counter is kept as a MutableState object so it can be passed to the stamp functions
    // outside composition; procesando below reads and writes the same state.
    val sellando = remember { mutableStateOf(0) }
    var procesando by sellando

    // The result only reports success, so the target file is taken from pendienteCamara and
    // cleared, whether the capture worked or not.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendienteCamara
        pendienteCamara = null
        // An empty or missing file means nothing was captured, and the counter is not raised.
        if (ok && f != null && f.exists() && f.length() > 0L) {
            procesando++
            scope.launch { stampCamaraFoto(fotos, f, context, sellando) }
        }
    }
    val pickGallery = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        // Solo se aceptan las fotos que caben, contando las que aún se están procesando
        val restantes = (COMENTARIO_MAX_FOTOS - fotos.size - procesando).coerceAtLeast(0)
        // The index keeps names distinct within one batch, because several copies can start in the
        // same millisecond.
        uris.take(restantes).forEachIndexed { i, uri ->
            val dir = File(context.cacheDir, "photos").apply { mkdirs() }
            val dest = File(dir, "comentario_gal_${System.currentTimeMillis()}_$i.jpg")
            // A URI that fails to open or copy is skipped on its own; the rest still go through. A
            // null stream leaves dest missing, so the size check drops it. The copy runs off the
            // main thread and counts as processing until it is added or dropped.
            procesando++
            scope.launch {
                // Any exception from opening or copying is swallowed here; the size check below
                // decides what happens next.
                runCatching {
                    withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            FileOutputStream(dest).use { output -> input.copyTo(output) }
                        }
                    }
                }
                // When the copy is dropped the counter is lowered here, since no stamp call will
                // receive this file.
                if (dest.exists() && dest.length() > 0L) stampGaleriaFoto(fotos, dest, context, sellando) else procesando--
            }
        }
    }

    // The file path is stored before launching so the result callback can find the picture; the
    // URI uses the app's "fileprovider" authority.
    fun abrirCamara() {
        val dir = File(context.cacheDir, "photos").apply { mkdirs() }
        val file = File(dir, "comentario_${System.currentTimeMillis()}.jpg")
        pendienteCamara = file
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        takePicture.launch(uri)
    }

    // For example, "abc  " trims to 3 characters and fails, while "listo" passes with 5.
    val textoOk = comentario.trim().length >= COMENTARIO_MIN_LETRAS

    // Back or an outside tap is ignored only while sending.
    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = { Text("Agregar evidencia") },
        text = {
            Column {
                if (ayuda != null) {
                    Text(ayuda, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                }
                OutlinedTextField(
                    value = comentario,
                    onValueChange = { comentario = it },
                    label = { Text("Comentario") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !sending,
                    maxLines = 6,
                    minLines = 3,
                )
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Photos still being processed count toward the cap: with 5 ready and 1 in
                    // flight, 5 + 1 is not below 6, so both chips are disabled.
                    AssistChip(
                        onClick = { abrirCamara() },
                        label = { Text("Cámara") },
                        enabled = !sending && fotos.size + procesando < COMENTARIO_MAX_FOTOS,
                        leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
                    )
                    // When soloCamara is true, the gallery chip is not shown, so only camera
                    // photos can be added.
                    if (!soloCamara) {
                        AssistChip(
                            onClick = { pickGallery.launch("image/*") },
                            label = { Text("Galería") },
                            enabled = !sending && fotos.size + procesando < COMENTARIO_MAX_FOTOS,
                            leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
                        )
                    }
                }
                if (fotos.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The row walks a copy of the state list, and removal happens later
                        // through the close button.
                        fotos.toList().forEachIndexed { _, file ->
                            AsyncImage(model = file, contentDescription = "foto", modifier = Modifier.size(72.dp).padding(2.dp))
                            // Removal only takes the file out of the list; nothing here deletes it
                            // from the cache.
                            IconButton(onClick = { fotos.remove(file) }, enabled = !sending) {
                                Icon(Icons.Default.Close, contentDescription = "Quitar")
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Branch order matters: any photo in flight shows "Marcando foto…" even when text
                // or photos are also missing.
                val ayudaTxt = when {
                    procesando > 0 -> "Marcando foto…"
                    !textoOk && fotos.isEmpty() -> "Escribe el comentario y agrega al menos una foto."
                    !textoOk -> "Falta escribir el comentario."
                    fotos.isEmpty() -> "Falta al menos una foto."
                    fotos.size == 1 -> "1 foto lista"
                    else -> "${fotos.size} fotos listas"
                }
                Text(ayudaTxt, style = MaterialTheme.typography.labelSmall, color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(comentario, fotos.toList()) },
                enabled = !sending && procesando == 0 && textoOk && fotos.isNotEmpty(),
            ) {
                // A send in progress takes priority over processing in the button label.
                Text(
                    when {
                        sending -> "Enviando…"
                        procesando > 0 -> "Marcando…"
                        else -> "Enviar"
                    }
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !sending && procesando == 0) { Text("Cancelar") } },
    )
}
