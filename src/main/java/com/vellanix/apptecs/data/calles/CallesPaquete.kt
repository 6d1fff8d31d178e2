package com.vellanix.apptecs.data.calles

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.vellanix.apptecs.data.auth.TokenStore
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.ArchiveFileFactory
import org.osmdroid.tileprovider.modules.MapTileApproximater
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView

/**
 * Paquete de calles offline: mantenimiento (WorkManager) + registro + montaje.
 *
 * Los consumidores solo piden [estado] y [aplicar]. El mantenedor deja la
 * base lista en disco cuando hay Wi-Fi (o red de datos si se pide).
 */
object CallesPaquete {

    private const val MIN_ZOOM = 12
    private const val MAX_ZOOM = 17
    private const val TAM = 512
    const val TRABAJO = "calles_paquete"
    private const val PREFS = "calles_paquete"
    private const val K_VERSION = "version"
    private const val K_BYTES = "bytes"
    private const val K_SHA = "sha256"
    private const val K_ARCHIVO = "archivo"
    private const val K_PART_VERSION = "part_version"
    private const val K_PART_SHA = "part_sha"
    private const val K_MINZ = "minzoom"
    private const val K_MAXZ = "maxzoom"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _estado = MutableStateFlow<EstadoCalles>(EstadoCalles.SinPaquete)
    @Volatile
    private var ultimaConsulta = 0L
    private val candado = Mutex()
    // Que archivo usa cada mapa; las claves debiles sueltan los mapas que ya no existen.
    private val enUso = Collections.synchronizedMap(WeakHashMap<MapView, String>())

    @Volatile
    private var iniciado = false

    fun estado(ctx: Context): StateFlow<EstadoCalles> {
        iniciar(ctx.applicationContext)
        return _estado
    }

    private fun iniciar(app: Context) {
        // Double-checked start: the state is loaded from disk once per process, and later calls do
        // not take the lock.
        if (iniciado) return
        synchronized(this) {
            if (iniciado) return
            _estado.value = if (archivoListo(app) != null) {
                EstadoCalles.Listo(version(app).orEmpty())
            } else EstadoCalles.SinPaquete
            iniciado = true
        }
    }

    internal fun carpeta(app: Context): File = File(app.filesDir, "calles").apply { mkdirs() }
    internal fun prefs(app: Context): SharedPreferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    internal fun version(app: Context): String? = prefs(app).getString(K_VERSION, null)

    /** El archivo de la base lista, si esta completo en disco; null si no. */
    internal fun archivoListo(app: Context): File? {
        val p = prefs(app)
        val nombre = p.getString(K_ARCHIVO, null) ?: return null
        val bytes = p.getLong(K_BYTES, -1L)
        val f = File(carpeta(app), nombre)
        // A package counts as ready only if its byte count was recorded as above zero and the file
        // length matches it exactly. A truncated or missing file returns null.
        return if (f.isFile && bytes > 0 && f.length() == bytes) f else null
    }

    // ---------- registro (lo usa el Worker) ----------

    internal fun publicar(e: EstadoCalles) { _estado.value = e }

    internal fun estadoActual(): EstadoCalles = _estado.value

    /** El worker verifico el archivo: registrarlo y dejarlo listo. */
    internal fun registrarListo(
        app: Context, version: String, archivo: File, bytes: Long, sha: String,
        minz: Int = MIN_ZOOM, maxz: Int = MAX_ZOOM
    ) {
        prefs(app).edit()
            .putInt(K_MINZ, minz).putInt(K_MAXZ, maxz)
            .putString(K_VERSION, version).putLong(K_BYTES, bytes)
            .putString(K_SHA, sha).putString(K_ARCHIVO, archivo.name)
            .remove(K_PART_VERSION).remove(K_PART_SHA)
            .commit()
        // The cleanup runs after commit() has written the new name. The previous file stays in use
        // by maps, or is deleted only once the preferences no longer point to it.
        limpiar(app, conservar = archivo.name)
        _estado.value = EstadoCalles.Listo(version)
    }

    /** Borrar archivos viejos: dejar solo el actual. Los archivos que un mapa
     * esta usando y las descargas a medias (.part) se dejan en paz. */
    internal fun limpiar(app: Context, conservar: String) {
        // Values are copied while holding the lock. Iterating a synchronizedMap view without that
        // lock is not safe against concurrent puts.
        val enUsoNombres = synchronized(enUso) { enUso.values.toSet() }
        carpeta(app).listFiles()?.forEach { f ->
            if (f.name != conservar && f.name !in enUsoNombres && !f.name.endsWith(".part")) {
                runCatching { f.delete() }
            }
        }
    }

    /** Archivo de descarga reanudable; olvida descargas viejas que ya no valen. */
    internal fun parte(app: Context, version: String, sha: String): File {
        val p = prefs(app)
        val f = File(carpeta(app), "calles_$version.mbtiles.part")
        // A partial download is only resumed when both its version and its sha match. Otherwise
        // every .part in the folder is discarded and the download starts from zero.
        if (p.getString(K_PART_VERSION, null) != version || p.getString(K_PART_SHA, null) != sha) {
            runCatching { f.delete() }
            // Tambien limpiar partes de descargas viejas que ya no sirven.
            carpeta(app).listFiles()?.filter { it.name.endsWith(".part") }?.forEach { runCatching { it.delete() } }
            // commit() writes synchronously, so the recorded owner of the .part is on disk before
            // the download appends to it.
            p.edit().putString(K_PART_VERSION, version).putString(K_PART_SHA, sha).commit()
        }
        return f
    }

    internal fun olvidarParte(app: Context) {
        prefs(app).edit().remove(K_PART_VERSION).remove(K_PART_SHA).commit()
    }

    // ---------- mantenimiento (entrada de la app) ----------

    internal fun hayWifi(app: Context): Boolean {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        // Wi-Fi is approximated as an unmetered network with internet, matching
        // NetworkType.UNMETERED used for the queued work.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }

    /**
     * En silencio, jamas interrumpe. Si hay sesion y falta la version actual,
     * encola la descarga diferida por Wi-Fi (o por datos si [aunConDatos]).
     */
    fun revisar(ctx: Context, aunConDatos: Boolean = false) {
        val app = ctx.applicationContext
        iniciar(app)
        if (_estado.value is EstadoCalles.Error) {
            // Clearing ultimaConsulta lets the next check pass the 60 s limit straight after an
            // error.
            _estado.value = EstadoCalles.SinPaquete
            ultimaConsulta = 0L
        }
        scope.launch {
            if (aunConDatos) {
                // An explicit request blocks until the current check finishes, so the mobile data
                // choice is always evaluated.
                candado.lock() // pedido explicito: esperar a la revision en curso
            } else {
                // tryLock never waits, so an automatic check that finds another check in progress
                // is dropped instead of queued. Every early return after a successful lock must
                // unlock first.
                if (!candado.tryLock()) return@launch // ya hay una revision en curso
                val reintentoUtil = _estado.value is EstadoCalles.EsperandoWifi
                // Automatic checks run at most once every 60 s (60_000 ms). The EsperandoWifi
                // state bypasses this limit, so a check that follows a change in network
                // conditions is not lost.
                if (System.currentTimeMillis() - ultimaConsulta < 60_000L && !reintentoUtil) {
                    candado.unlock(); return@launch
                }
            }
            try {
                ultimaConsulta = System.currentTimeMillis()
                revisarInterno(app, aunConDatos)
            } catch (_: Throwable) { /* en silencio */ }
            // The catch above takes any Throwable, so this unlock runs on every path that took the
            // lock.
            candado.unlock()
        }
    }

    private fun revisarInterno(app: Context, aunConDatos: Boolean) {
        // This returns early when there is no stored token (null or empty). No network query is
        // made without a session.
        TokenStore(app).token.isNullOrEmpty() && return
        val resultado = CallesRed.consultar(app)
        val info = (resultado as? CallesRed.Resultado.Hay)?.info
        val hayLocal = archivoListo(app) != null
        when (resultado) {
            is CallesRed.Resultado.SinSesion -> { if (!hayLocal) _estado.value = EstadoCalles.SinPaquete }
            is CallesRed.Resultado.NoHay -> { if (!hayLocal) _estado.value = EstadoCalles.SinPaquete }
            is CallesRed.Resultado.Hay -> {
                if (info == null) return
                if (hayLocal && version(app) == info.version) {
                    // Los datos locales son esta version: ya esta listo, no reencolar la descarga.
                    _estado.value = EstadoCalles.Listo(info.version)
                    return
                }
                val wm = WorkManager.getInstance(app)
                val infos = wm.getWorkInfosForUniqueWork(TRABAJO).get()
                // A running download is never replaced. Without this, REPLACE would cancel it
                // partway through.
                if (infos.any { it.state == WorkInfo.State.RUNNING }) return
                // Queued work counts only if its "datos" tag matches this request. A Wi-Fi-only
                // job is therefore replaced by a data request, and the reverse.
                val encolado = infos.any { it.state == WorkInfo.State.ENQUEUED && it.tags.contains("datos") == aunConDatos }
                val esperando = !hayWifi(app) && !aunConDatos
                if (!hayLocal) {
                    // When a local package already exists, its Listo state is kept while the new
                    // version downloads.
                    _estado.value = if (esperando) EstadoCalles.EsperandoWifi(info.bytes) else EstadoCalles.Bajando(0)
                }
                if (encolado) return

                val req = OneTimeWorkRequestBuilder<CallesWorker>()
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(if (aunConDatos) NetworkType.CONNECTED else NetworkType.UNMETERED)
                            .build()
                    )
                    .setInputData(workDataOf("datos" to aunConDatos))
                    .apply { if (aunConDatos) addTag("datos") }
                    .build()
                wm.enqueueUniqueWork(TRABAJO, ExistingWorkPolicy.REPLACE, req)
            }
            else -> {}
        }
    }

    // ---------- montaje en el mapa ----------

    /** Muestra el paquete en un MapView sin tocar el resto de la app. */
    fun aplicar(mapView: MapView): Boolean {
        val app = mapView.context.applicationContext
        iniciar(app)
        val archivo = archivoListo(app) ?: return false
        // Si este mismo mapa ya usa este archivo y el tamano de tile esta bien, no remontar.
        // Si el nombre cambio (nueva version) o el tile size cambio, se remonta.
        if (enUso[mapView] == archivo.name && TileSystem.getTileSize() == TAM) return true
        val minz = prefs(app).getInt(K_MINZ, MIN_ZOOM)
        val maxz = prefs(app).getInt(K_MAXZ, MAX_ZOOM)
        return try {
            // Teselas de 512 en WebP; la URL base no se usa, todo sale del archivo.
            val tileSource = XYTileSource("CallesVellanix", minz, maxz, TAM, ".webp", arrayOf("https://paquete.local/"))
            // This return false leaves the map's current provider untouched.
            val archive = ArchiveFileFactory.getArchiveFile(archivo) ?: return false
            // Leer las teselas del archivo sin filtrar por el nombre de la fuente.
            archive.setIgnoreTileSource(true)
            val receiver = SimpleRegisterReceiver(app)
            val archiveProvider = MapTileFileArchiveProvider(receiver, tileSource, arrayOf(archive), true)
            val aproximador = MapTileApproximater().apply { addProvider(archiveProvider) }
            mapView.tileProvider = MapTileProviderArray(tileSource, receiver,
                arrayOf<MapTileModuleProviderBase>(archiveProvider, aproximador))
            // El tamano de tesela es global del proceso: se fija aqui y se
            // restablece en soltar() cuando ningun mapa usa el paquete.
            TileSystem.setTileSize(TAM)
            mapView.overlayManager.tilesOverlay.apply {
                setLoadingBackgroundColor(0xFFEEF1F3.toInt()) // mientras carga
                setLoadingLineColor(0xFFEEF1F3.toInt())
            }
            // El minZoom del mapa igual al minimo con imagenes, y el maxZoom un paso
            // mas alla de la imagen mas detallada (se sobreescala).
            mapView.setMinZoomLevel(minz.toDouble())
            // For example, maxz 17 gives a map max zoom of 18. Level 18 is drawn by scaling up
            // level-17 tiles.
            mapView.setMaxZoomLevel((maxz + 1).toDouble())
            if (mapView.zoomLevelDouble < minz.toDouble()) {
                mapView.controller.setZoom(minz.toDouble()) // anclarlo al minimo del paquete
            }
            enUso[mapView] = archivo.name // que archivo usa este mapa (no borrarlo bajo sus pies)
            mapView.invalidate()
            true
        } catch (_: Throwable) { false }
    }

    /** Nivel maximo del paquete. */
    fun nivelMaximo(app: Context): Int =
        prefs(app.applicationContext).getInt(K_MAXZ, MAX_ZOOM)

    /** Suelta el mapa; si ya ningun mapa usa el paquete, vuelve al tamano de tesela normal. */
    fun soltar(mapView: MapView? = null) {
        mapView?.let { enUso.remove(it) }
        // Calling with null only rechecks the map set. Entries for collected maps are dropped by
        // the weak keys, which can also empty the set.
        if (synchronized(enUso) { enUso.isEmpty() }) {
            TileSystem.setTileSize(256)
        }
    }

    /** Credito de teselas segun quien las da. */
    fun credito(usaPaquete: Boolean): String =
        if (usaPaquete) "© OpenMapTiles © OpenStreetMap" else "© OpenStreetMap"
}
