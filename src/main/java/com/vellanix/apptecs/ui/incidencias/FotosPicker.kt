/*
 * Lets the user build a capped photo list from two sources: saved photo URLs owned by the parent,
 * and new local files taken with the camera or copied from the gallery. Both lists are hoisted.
 * The composable only reports new lists through onFotosChange and onFotosPreviasChange, so the
 * parent must pass them back in. Each new file is stamped by WatermarkHelper in a coroutine.
 * onSellandoChange(true) is called before that work starts and onSellandoChange(false) after it,
 * so the parent can show a busy state. The remove buttons and the add buttons appear only when
 * enabled is true.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.media.WatermarkHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Selector de fotos con cámara, galería, marca de agua y soporte de fotos previas.
 *
 * @param fotos            Fotos nuevas seleccionadas en esta sesión (File locales).
 * @param onFotosChange    Callback de fotos nuevas.
 * @param onSellandoChange Indica si se está procesando (marca de agua).
 * @param enabled          Permite tomar/quitar fotos nuevas.
 * @param maxFotos         Máximo total (previas + nuevas).
 * @param prefijo          Prefijo de nombre de archivo.
 * @param fotosPrevias     URLs de fotos ya guardadas. Se muestran en miniatura
 *                         y cuentan para el máximo total.
 * @param onFotosPreviasChange  Callback al quitar fotos previas (actualiza la lista en el padre).
 * @param permitirGaleria  Muestra el botón para elegir fotos de la galería.
 */
@Composable
fun FotosPicker(
    fotos: List<File>,
    onFotosChange: (List<File>) -> Unit,
    onSellandoChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    maxFotos: Int = 6,
    prefijo: String = "inc",
    fotosPrevias: List<String> = emptyList(),
    onFotosPreviasChange: (List<String>) -> Unit = {},
    permitirGaleria: Boolean = true
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Total visible: fotos previas + borradores locales en esta sesión
    val total = fotosPrevias.size + fotos.size

    // Holds the absolute path of the file given to the camera. It is the only link from the result
    // callback back to that file, and rememberSaveable keeps it across activity recreation while
    // the camera app is in front.
    var rutaCamara by rememberSaveable { mutableStateOf<String?>(null) }

    // TakePicture returns only a Boolean, and the image is written to the URI passed at launch.
    // The file is therefore found again through rutaCamara.
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val arch = rutaCamara?.let { File(it) }
        // The path is cleared before ok is checked, so a cancelled capture cannot leave an old
        // path for a later result.
        rutaCamara = null
        if (ok && arch != null) {
            onSellandoChange(true)
            scope.launch {
                WatermarkHelper.stamp(context, arch, WatermarkHelper.Origen.CAMARA)
                // The stamped file is appended to the list and handed to the parent, and it
                // appears only once the parent feeds it back as fotos.
                onFotosChange(fotos + arch)
                onSellandoChange(false)
            }
        }
    }

    // Selección múltiple de imágenes; solo se copian las que caben en el máximo
    val galeria = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxOf(2, maxFotos))
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // Free slots are computed when the result arrives. The picker itself allows maxOf(2,
        // maxFotos) items, because that contract rejects a limit below 2, so the real cap is
        // applied here. For example, maxFotos 6 with 2 saved photos and 1 new photo gives total 3
        // and libres 3, so picking 5 images keeps only the first 3.
        val libres = (maxFotos - total).coerceAtLeast(0)
        // When there is no room, this returns before the busy flag is set, and the selection is
        // dropped without notice.
        if (libres == 0) return@rememberLauncherForActivityResult
        onSellandoChange(true)
        scope.launch {
            val dir = File(context.cacheDir, "photos").apply { mkdirs() }
            // The index is added to the file name so that copies made within the same millisecond
            // get different names. Any exception inside runCatching turns that URI into null, and
            // mapIndexedNotNull drops it, so one failing image does not stop the rest.
            val nuevas = uris.take(libres).mapIndexedNotNull { idx, uri ->
                runCatching {
                    val dest = File(dir, "${prefijo}_gal_${System.currentTimeMillis()}_$idx.jpg")
                    // The stream copy runs on the IO dispatcher because the composition scope runs
                    // on the main thread.
                    withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            dest.outputStream().use { input.copyTo(it) }
                        }
                    }
                    WatermarkHelper.stamp(context, dest, WatermarkHelper.Origen.GALERIA)
                    dest
                }.getOrNull()
            }
            // The parent is notified only if at least one copy succeeded, but the busy flag is
            // cleared in every case.
            if (nuevas.isNotEmpty()) onFotosChange(fotos + nuevas)
            onSellandoChange(false)
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The thumbnail row is composed only when at least one photo of either kind exists.
        if (fotosPrevias.isNotEmpty() || fotos.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // ── Fotos previas (URLs) ──────────────────────────────────────
                fotosPrevias.forEach { url ->
                    Box(contentAlignment = Alignment.TopStart) {
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                        if (enabled) {
                            // List minus element removes only the first matching entry, so with
                            // duplicate URLs one click removes one of them.
                            BotonQuitarFoto(
                                modifier = Modifier.align(Alignment.TopEnd),
                                onClick = { onFotosPreviasChange(fotosPrevias - url) }
                            )
                        }
                    }
                }
                // ── Fotos nuevas (Files locales) ──────────────────────────────
                fotos.forEach { archivo ->
                    Box(contentAlignment = Alignment.TopStart) {
                        AsyncImage(
                            model = archivo,
                            contentDescription = null,
                            modifier = Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                        if (enabled) {
                            // File equality compares paths, so this removes the first entry with
                            // the same path. The file stays on disk in the cache.
                            BotonQuitarFoto(
                                modifier = Modifier.align(Alignment.TopEnd),
                                onClick = { onFotosChange(fotos - archivo) }
                            )
                        }
                    }
                }
            }
        }
        // The counter adds saved and new photos, matching the total used for the limit.
        Text(
            "$total de $maxFotos fotos",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Both add buttons disappear once total reaches maxFotos. The gallery callback still clips
        // a batch that would go over the limit.
        if (enabled && total < maxFotos) {
            // A new timestamped file in cache/photos is created for each capture. Its path is
            // stored before launch so the callback can find it. The FileProvider authority
            // packageName.fileprovider must match a provider that exposes this cache path.
            Button(
                onClick = {
                    val dir = File(context.cacheDir, "photos").apply { mkdirs() }
                    val arch = File(dir, "${prefijo}_${System.currentTimeMillis()}.jpg")
                    rutaCamara = arch.absolutePath
                    camara.launch(
                        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", arch)
                    )
                },
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) {
                Icon(Icons.Filled.PhotoCamera, null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("Tomar foto")
            }
            // The gallery button sits inside the enabled and free-room check, so it follows the
            // same rules as the camera button.
            if (permitirGaleria) {
            // ImageOnly limits the picker to images, so videos cannot be picked.
            OutlinedButton(
                onClick = {
                    galeria.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Icon(Icons.Filled.Image, null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("Subir desde galería / Descargas")
            }
            }
        }
    }
}

/**
 * A 40dp translucent black button with a white ✕. The caller's align modifier places it at the
 * top-end corner of each 80dp thumbnail.
 */
@Composable
private fun BotonQuitarFoto(modifier: Modifier, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(40.dp),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = Color.Black.copy(alpha = 0.55f),
            contentColor = Color.White
        )
    ) { Text("✕", fontWeight = FontWeight.Bold) }
}
