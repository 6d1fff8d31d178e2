package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.PinDto
import com.vellanix.apptecs.data.location.esSimulada
import com.vellanix.apptecs.data.location.previaSeg
import com.vellanix.apptecs.data.media.WatermarkHelper
import com.vellanix.apptecs.data.repo.CapturasPendientes
import com.vellanix.apptecs.data.repo.EvidenciaRepository
import com.vellanix.apptecs.data.repo.EvidenciaUploader
import com.vellanix.apptecs.data.sync.PendingRepository
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

// Distancia de aviso de ubicación, en metros.
private const val AVISO_UBICACION_M = 150.0

// Tiempo mínimo que se muestra el estado de lectura.
private const val LEYENDO_MIN_MS = 700L

// Campos de foto que validan la ubicación.
internal val CAMPOS_VALIDAN_UBICACION = setOf("fachada", "modem")

/** Nivel de la señal de instalación según la última lectura. */
val EvidenciasUiState.senalNivel: SenalNivel
    get() {
        // A local copy lets the null check below smart-cast the property.
        val senal = senal
        return when {
            // Covers both no reading and a reading without a value.
            senal?.valor == null -> SenalNivel.SIN_LECTURA
            // Any state other than "ok" counts as needing review.
            senal.estado == "ok" -> SenalNivel.PASA
            else -> SenalNivel.REVISAR
        }
    }

/**
 * Checklist de evidencias del reporte. La subida de fotos y la cola offline
 * viven en [EvidenciaUploader].
 */
class EvidenciasTabViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = EvidenciaRepository(app)
    private val monitorRepo = com.vellanix.apptecs.data.repo.MonitorRepository(app)

    /** Reporte actual; filtra la cola offline y los eventos del Uploader. */
    private var idReporte: Int = 0

    private val _state = MutableStateFlow(EvidenciasUiState())
    val state: StateFlow<EvidenciasUiState> = _state.asStateFlow()

    // Cola offline observada reactivamente: cada cambio actualiza el
    // checklist al instante.
    private val idFlow = MutableStateFlow(0)

    init {
        viewModelScope.launch {
            com.vellanix.apptecs.data.sync.SyncEvents.drained.collect { tipo ->
                // Al drenar evidencias, firmas o correcciones de ubicación,
                // recargar el checklist.
                if (tipo in setOf("evidencia", "firma", "corregir_ubicacion")) load()
            }
        }
        val ctx = getApplication<Application>()
        viewModelScope.launch {
            combine(
                idFlow,
                EvidenciaUploader.enCurso,
                PendingRepository(ctx).observeAll(),
            ) { id, encurso, todas ->
                // La cola SOLO cuenta para el reporte actual.
                Pair(encurso.filter { it.idReporte == id }.map { it.campo }.toSet(),
                     enColaDe(todas, id))
            }.collect { (campos, enCola) ->
                _state.update { it.copy(subiendo = campos, enCola = enCola) }
            }
        }
        // Toasts solo de las subidas de ESTA pantalla.
        viewModelScope.launch {
            EvidenciaUploader.eventos.collect { ev ->
                if (ev.idReporte != idReporte) return@collect
                onEvento(ev)
            }
        }
    }

    /**
     * Sigue al reporte del tab. Al cambiar de reporte carga el checklist y
     * recupera las capturas que quedaron sin subir.
     */
    fun setReporte(id: Int) {
        // Ignores non-positive ids and repeated calls for the same report, so returning to the tab
        // does not reload the checklist or recover captures a second time.
        if (id == idReporte || id <= 0) return
        idReporte = id
        idFlow.value = id
        viewModelScope.launch { cargar() }
        recuperarCapturas(id)
    }

    fun load() {
        // A call made while a load is in flight is dropped rather than queued, so a drain or
        // upload event that arrives mid-load does not trigger a second reload.
        if (idReporte <= 0 || _state.value.loading) return
        viewModelScope.launch {
            cargar()
        }
    }

    /** Carga el checklist del reporte y actualiza el estado. */
    private suspend fun cargar() {
        val id = idReporte
        _state.value = _state.value.copy(loading = true, error = null)
        repo.checklistConOrigen(id).fold(
            onSuccess = { (resp, origen) ->
                if (id != idReporte) return
                _state.value = _state.value.copy(
                    grupo = resp.grupo,
                    checklist = resp.checklist,
                    resumen = resp.resumen,
                    loading = false,
                    pin = resp.pin,
                    avisoUbicacion = _state.value.avisoUbicacion?.let { revisarAviso(it, resp.pin) },
                    senal = resp.senal,
                    exigeLlegada = resp.exige_llegada,
                    idServicio = resp.id_servicio,
                    etiqueta = resp.etiqueta,
                )
            },
            onFailure = { err ->
                if (id != idReporte) return
                _state.value = _state.value.copy(loading = false, error = err.localizedMessage ?: "Error al cargar evidencias")
            },
        )
    }

    /**
     * Recarga el checklist y la señal, mostrando el indicador [EvidenciasUiState.leyendoSenal]
     * un tiempo mínimo.
     */
    fun volverALeerSenal() {
        // cargar() is called directly because load() would refuse while loading, so the loading
        // check is done here instead.
        if (idReporte <= 0 || _state.value.loading || _state.value.leyendoSenal) return
        viewModelScope.launch {
            _state.value = _state.value.copy(leyendoSenal = true)
            val t0 = android.os.SystemClock.elapsedRealtime()
            cargar() // recarga el checklist
            // Mínimo visible de 700 ms para el indicador.
            val restante = 700L - (android.os.SystemClock.elapsedRealtime() - t0)
            if (restante > 0) kotlinx.coroutines.delay(restante)
            _state.value = _state.value.copy(leyendoSenal = false)
        }
    }

    /**
     * Sube la captura solo si la cámara devolvió una foto; si no, descarta el
     * archivo y la captura pendiente.
     */
    fun resultadoCamara(capturaId: String, success: Boolean) {
        val ctx = getApplication<Application>()
        // An unknown or already cleared capture id does nothing.
        val c = CapturasPendientes.leer(ctx, capturaId) ?: return
        if (success && c.tieneFoto) {
            EvidenciaUploader.subirCaptura(ctx, c)
        } else {
            // A failed file delete still removes the pending record.
            runCatching { c.archivo.delete() }
            CapturasPendientes.borrar(ctx, capturaId)
        }
    }

    /** Sube un archivo elegido de la galería para el campo indicado. */
    fun subirGaleria(idReporte: Int, campo: String, file: File) {
        // Uses the argument, not the current report, so a pick that arrives after switching
        // reports still goes to its own report.
        if (idReporte <= 0) return
        EvidenciaUploader.subirGaleria(getApplication(), idReporte, campo, file)
    }

    fun avisar(msg: String) = _state.update { it.copy(error = msg) }

    /**
     * Al abrir un reporte, tras una breve espera, sube las capturas que
     * quedaron pendientes en disco.
     */
    private fun recuperarCapturas(idReporte: Int) {
        val app = getApplication<Application>()
        viewModelScope.launch {
            // Uploads of recovered captures start only 1.5 s after the report is opened.
            kotlinx.coroutines.delay(1500)
            // Disk reads and deletes run on the IO dispatcher. The uploads are started back on the
            // ViewModel's dispatcher.
            val restantes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val ahora = System.currentTimeMillis()
                CapturasPendientes.deReporte(app, idReporte).filter { c ->
                    // Las que ya se están subiendo no se tocan.
                    if (EvidenciaUploader.subiendo(c.id)) return@filter false
                    // Sin foto o con más de 48 h: se descartan.
                    if (!c.tieneFoto || ahora - c.creada > 48 * 60 * 60 * 1000L) {
                        runCatching { c.archivo.delete() }
                        CapturasPendientes.borrar(app, c.id)
                        return@filter false
                    }
                    true
                }
            }
            for (c in restantes) {
                EvidenciaUploader.subirCaptura(app, c, !c.sellada)
            }
            if (restantes.isNotEmpty()) {
                _state.update {
                    it.copy(info = if (restantes.size == 1) "Se recuperó 1 foto que no se había subido"
                    else "Se recuperaron ${restantes.size} fotos que no se habían subido")
                }
            }
        }
    }

    /** Traduce los eventos del Uploader a mensajes/estado de esta pantalla. */
    private fun onEvento(ev: EvidenciaUploader.Evento) {
        when (ev.estado) {
            EvidenciaUploader.Estado.SUBIDA -> {
                _state.update { it.copy(info = "Foto subida") }
                // A simulated location suppresses the distance notice. A real one also resets the
                // simulated flag to false.
                if (!marcarSimulada(ev.loc)) avisarSiLejos(ev.campo, ev.origen, ev.loc)
                load() // recarga el checklist
            }
            EvidenciaUploader.Estado.EN_COLA -> {
                // Sin señal: la foto quedó en la cola offline.
                _state.update { it.copy(info = "Sin señal: la foto quedó guardada en el teléfono y se sube sola") }
                if (!marcarSimulada(ev.loc)) avisarSiLejos(ev.campo, ev.origen, ev.loc)
            }
            EvidenciaUploader.Estado.ERROR -> _state.update { it.copy(error = ev.mensaje ?: "Error al subir foto") }
            else -> Unit
        }
    }

    /** Construye la preview (primer archivo de cada campo) de la cola offline de ESTE reporte. */
    private fun enColaDe(
        todas: List<com.vellanix.apptecs.data.local.PendingActionEntity>,
        idReporte: Int,
    ): Map<String, FotoEnCola> {
        // idFlow starts at 0, so nothing is shown as queued until a report is set.
        if (idReporte <= 0) return emptyMap()
        val mapa = LinkedHashMap<String, FotoEnCola>()
        for (a in todas) {
            if (a.kind != "evidencia") continue
            // A null or malformed body makes JSONObject throw. runCatching turns that into null
            // and the action is skipped.
            val body = runCatching { org.json.JSONObject(a.bodyJson ?: "") }.getOrNull() ?: continue
            if (body.optInt("id_reporte") != idReporte) continue
            val campo = body.optString("campo")
            if (campo.isBlank()) continue
            // Paths are separated by "|" and only the first non-blank one is used. If several
            // actions share a field, the last one in the list wins, but the field keeps its first
            // position in the map.
            a.filePaths?.split("|")?.firstOrNull { it.isNotBlank() }?.let {
                mapa[campo] = FotoEnCola(it, a.nextAttemptAt == Long.MAX_VALUE)
            }
        }
        return mapa
    }

    /** Avisa si la foto se tomó lejos del punto del pin. */
    private fun avisarSiLejos(campo: String, origen: WatermarkHelper.Origen, loc: Location?) {
        if (campo !in CAMPOS_VALIDAN_UBICACION || origen != WatermarkHelper.Origen.CAMARA) return
        // Solo con precisión de 30 m o mejor.
        if (loc == null || !loc.hasAccuracy() || loc.accuracy > 30f) return
        // Ubicación previa reutilizada → no se avisa.
        if (previaSeg(loc) != null) return
        val aviso = revisarAviso(AvisoUbicacion(campo, loc.latitude, loc.longitude, null), _state.value.pin)
        _state.value = _state.value.copy(avisoUbicacion = aviso)
    }

    /**
     * Sin pin devuelve el aviso sin distancia; con pin, solo si la foto quedó
     * a más de 150 m.
     */
    private fun revisarAviso(a: AvisoUbicacion, pin: PinDto?): AvisoUbicacion? {
        // Without a pin the notice is always kept, but with no distance.
        pin ?: return a.copy(distanciaM = null)
        val d = com.vellanix.apptecs.ui.detalle.tabs.mapa.distanciaMetros(pin.lat, pin.lon, a.lat, a.lon)
        // Exactly 150 m does not warn. For example, 180.6 m gives distancia 181.
        return if (d > 150) a.copy(distanciaM = d.roundToInt()) else null
    }

    fun cerrarAvisoUbicacion() = _state.update { it.copy(avisoUbicacion = null) }

    /** Marca en el estado si la ubicación es simulada y lo devuelve. */
    private fun marcarSimulada(loc: Location?): Boolean {
        loc ?: return false
        val detectada = esSimulada(loc)
        _state.update { it.copy(gpsSimulado = detectada) }
        return detectada
    }

    /**
     * Guarda la etiqueta del servicio y recarga el checklist; si falla,
     * muestra el mensaje del servidor cuando lo hay.
     */
    fun guardarEtiqueta(etiqueta: Int) {
        // A missing idServicio, for example before the first load, makes this a no-op.
        val idServicio = _state.value.idServicio ?: return
        if (idServicio <= 0 || etiqueta <= 0 || _state.value.guardandoEtiqueta) return
        viewModelScope.launch {
            _state.update { it.copy(guardandoEtiqueta = true) }
            monitorRepo.setEtiqueta(idServicio, etiqueta)
                .onSuccess { r ->
                    _state.update {
                        it.copy(
                            info = r.mensaje ?: "Etiqueta $etiqueta guardada ✓",
                            guardandoEtiqueta = false,
                        )
                    }
                    // The flag is cleared before the reload. cargar() is used instead of load() so
                    // the loading check cannot skip the refresh.
                    cargar() // recarga el checklist
                }
                .onFailure { e ->
                    // Usa el mensaje de error del servidor si lo hay.
                    val msg = (e as? HttpException)?.let {
                        runCatching {
                            // Reading errorBody() consumes it. An empty or non-JSON body throws
                            // and falls back to the exception message. "error" is preferred over
                            // "msg".
                            val j = org.json.JSONObject(it.response()?.errorBody()?.string() ?: "")
                            j.optString("error", "").ifBlank { j.optString("msg", "") }
                        }.getOrNull()?.takeIf { s -> s.isNotBlank() }
                    } ?: e.localizedMessage ?: "No se pudo guardar la etiqueta"
                    _state.update { it.copy(error = msg, guardandoEtiqueta = false) }
                }
        }
    }

    fun cerrarAvisoSimulado() = _state.update { it.copy(gpsSimulado = false) }


    fun consumeInfo() = _state.update { it.copy(info = null) }
    fun consumeError() = _state.update { it.copy(error = null) }
}
