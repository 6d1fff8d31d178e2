/*
 * Shows the photos of one caja in a three-column grid and lets the user add one with the camera.
 * The composable keeps the list, loading flag, list error and upload messages as MutableState
 * objects and passes them to top-level helpers. cargar fills the list from the API. tomarFoto
 * creates the target file and starts the camera. subir sends a photo, or reports that it stayed in
 * the offline queue. Queued photos come from the pending-actions flow, filtered by caja, and a
 * SyncEvents drain triggers a fresh cargar.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaFoto
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.repo.FotoGps
import com.vellanix.apptecs.data.sync.ColaMapa
import com.vellanix.apptecs.data.sync.PendingRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import com.vellanix.apptecs.ui.components.FullscreenImageViewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/** Fondo de una foto mientras carga. */
internal val Borde = Color(0xFFDFE5E8)

/**
 * Pestaña "Fotos" de una caja: el botón para tomar una foto, las que esperan en la cola y las ya
 * subidas, en una grilla de tres. Sin señal la foto queda en la cola y se ve como pendiente; un
 * toque sobre una subida la abre grande.
 */
@Composable
fun FotosTab(cajaId: Int, esCierre: Boolean, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once and reused for every caja this tab shows.
    val api = remember { ApiClient.service(TokenStore(ctx.applicationContext)) }
    // The list, the loading flag and the list error are keyed by cajaId, so switching caja starts
    // empty and loading instead of showing the previous caja's photos. The upload messages and the
    // fullscreen URL below are not keyed and carry over.
    val fotos = remember(cajaId) { mutableStateOf<List<CajaFoto>>(emptyList()) }
    val cargando = remember(cajaId) { mutableStateOf(true) }
    val errorLista = remember(cajaId) { mutableStateOf<String?>(null) }
    val subiendo = remember { mutableStateOf(false) }
    val errorSubida = remember { mutableStateOf<String?>(null) }
    val avisoSubida = remember { mutableStateOf<String?>(null) }
    val grande = remember { mutableStateOf<String?>(null) }
    // Sobrevive a que el sistema cierre la app mientras la cámara está abierta.
    val archivoCaptura = rememberSaveable(init = ArchivoCapturaInit)
    // Las fotos de esta caja que siguen en la cola offline.
    val cola by remember { PendingRepository(ctx).observeAll() }.collectAsState(initial = emptyList())
    // Recomputed on every recomposition from the whole queue. It keeps only the actions for which
    // ColaMapa.cajaDe, given kind and JSON body, returns this cajaId.
    val pendientes = cola.filter { ColaMapa.cajaDe(it.kind, it.bodyJson) == cajaId }

    LaunchedEffect(cajaId) { cargar(api, cajaId, errorLista, fotos, cargando) }
    // Cuando la cola envía una foto de caja, la lista se vuelve a leer.
    LaunchedEffect(cajaId) { SyncEvents.drained.collect(FotosTabCollector(api, cajaId, errorLista, fotos, cargando)) }

    // The saved path is taken and cleared before anything else, so a later result never reuses it.
    // Only a successful capture with a known path continues. subiendo is set at once, so the
    // controls show the upload before the coroutine starts.
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val ruta = archivoCaptura.value
        archivoCaptura.value = null
        if (ok && ruta != null) {
            subiendo.value = true
            scope.launch { subirFotoCamara(ctx, File(ruta), scope, subiendo, errorSubida, avisoSubida, api, cajaId, errorLista, fotos, cargando) }
        }
    }

    // Overlay shown while a photo URL is chosen; closing it resets grande to null.
    grande.value?.let { url -> FullscreenImageViewer(url) { setGrande(grande, null) } }

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(span = FotosTabGridSpan) {
            FotosTabControles(subiendo, ctx, cajaId, archivoCaptura, camara, errorSubida, avisoSubida)(this)
        }
        // Queued photos come first. Each is keyed by its pending action, so a cell keeps its
        // identity while the queue changes.
        items(pendientes.size, key = { PendingActionKey(pendientes[it]) }) { PendingFotoItem(pendientes)(this, it) }
        when {
            errorLista.value != null ->
                item(span = FotosTabGridSpan) { FotosTabGridItem(errorLista, scope, cargando, api, cajaId, fotos)(this) }
            cargando.value && fotos.value.isEmpty() ->
                item(span = FotosTabGridSpan) { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            fotos.value.isEmpty() && pendientes.isEmpty() ->
                item(span = FotosTabGridSpan) { FotosTabEmptyText(esCierre)(this) }
        }
        // Only photos that have a URL can be tapped to open large.
        items(fotos.value, key = CajaFotoKey, contentType = FotosTabInlinedItems) { foto ->
            Column(
                Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White)
                    .clickable(enabled = foto.url != null, onClick = GrandeFotoClick(foto, grande))
            ) {
                AsyncImage(
                    model = foto.url,
                    contentDescription = "Foto de la caja",
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Borde),
                    contentScale = ContentScale.Crop,
                )
                // Joins date and uploader with " · " and skips nulls; with both null the caption
                // is empty.
                Text(
                    listOfNotNull(foto.fecha, foto.subio).joinToString(" · "),
                    modifier = Modifier.padding(8.dp),
                    color = TextoGris,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/** Lee las fotos subidas de la caja; si falla, deja el motivo en [errorLista] y la lista como estaba. */
internal suspend fun cargar(
    api: ApiService,
    cajaId: Int,
    errorLista: MutableState<String?>,
    fotos: MutableState<List<CajaFoto>>,
    cargando: MutableState<Boolean>,
) {
    // Set on reloads too, so the flag covers every request.
    cargando.value = true
    // A null photo list in the reply counts as no photos. After a failure the error stays until a
    // later call succeeds.
    runCatching { api.cajaFotos(cajaId) }
        .onSuccess { fotos.value = it.fotos.orEmpty(); errorLista.value = null }
        .onFailure { errorLista.value = "No se pudieron cargar las fotos. Revisa tu conexión." }
    cargando.value = false
}

/**
 * Abre la cámara sobre un archivo nuevo en cache/photos (compartido por el FileProvider); su ruta
 * queda en [archivoCaptura] para cuando vuelva el resultado.
 */
internal fun tomarFoto(
    ctx: Context,
    cajaId: Int,
    archivoCaptura: MutableState<String?>,
    camara: ManagedActivityResultLauncher<Uri, Boolean>,
    errorSubida: MutableState<String?>,
) {
    errorSubida.value = null
    val dir = File(ctx.cacheDir, "photos").apply { mkdirs() }
    // Caja id plus the current millis gives each capture its own file name.
    val f = File(dir, "caja_${cajaId}_${System.currentTimeMillis()}.jpg")
    // Stored before launching, because the result callback only gets a success flag and reads the
    // path from here.
    archivoCaptura.value = f.absolutePath
    // getUriForFile throws when the authority or the path is not configured for a FileProvider.
    // That, or a failed launch, clears the path and shows an error, so no stale path waits for a
    // result.
    runCatching { camara.launch(FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)) }
        .onFailure { archivoCaptura.value = null; errorSubida.value = "No se pudo abrir la cámara" }
}

/**
 * Sube la foto ya sellada (o la deja en la cola sin señal) y avisa cómo quedó. Si se envió, la
 * lista se vuelve a leer; si quedó en la cola, se ve entre las pendientes.
 */
internal fun subir(
    scope: CoroutineScope,
    subiendo: MutableState<Boolean>,
    errorSubida: MutableState<String?>,
    avisoSubida: MutableState<String?>,
    ctx: Context,
    api: ApiService,
    cajaId: Int,
    errorLista: MutableState<String?>,
    fotos: MutableState<List<CajaFoto>>,
    cargando: MutableState<Boolean>,
    f: File,
    gps: FotoGps,
) {
    // Runs in the caller's scope. All messages reset first, so only this upload's outcome shows.
    scope.launch {
        subiendo.value = true
        errorSubida.value = null
        avisoSubida.value = null
        // A value of true means the photo went to the offline queue. Only a real upload reloads
        // the list, because a queued photo already appears through the pending flow.
        subirFotoCajaResult(ctx, api, cajaId, f, gps)
            .onSuccess { enCola ->
                if (enCola) avisoSubida.value = "Sin señal: la foto quedó guardada en el teléfono y se sube sola"
                else { avisoSubida.value = "Foto subida"; cargar(api, cajaId, errorLista, fotos, cargando) }
            }
            .onFailure { errorSubida.value = "No se pudo subir la foto: ${it.message}" }
        // Reached after the reload as well, so the busy state also covers the list refresh.
        subiendo.value = false
    }
}

internal fun leerSubiendo(subiendo: MutableState<Boolean>): Boolean = subiendo.value

internal fun leerErrorSubida(errorSubida: MutableState<String?>): String? = errorSubida.value

internal fun leerAvisoSubida(avisoSubida: MutableState<String?>): String? = avisoSubida.value

internal fun setGrande(grande: MutableState<String?>, url: String?) {
    grande.value = url
}
