/*
 * Holds the detail screen for one radar service as a single RadarDetalleUiState published through
 * a StateFlow, and every action changes it with copy-based updates. setServicio records the
 * service id and starts load, which fills the client profile from RadarRepository. load,
 * aplicarClip and solicitarBaja do nothing until a positive id has been set. The Clip dialog lists
 * pending payments from PagosRepository, and a successful apply reloads the detail. Baja and
 * equipment-recovery requests share one recuperando flag, report success through callbacks, and
 * failures become readable text through humanize or the exception message.
 */
package com.vellanix.apptecs.ui.radar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.data.api.dto.RadarSolicitarBajaBody
import com.vellanix.apptecs.data.api.dto.RecuperarEquipoBody
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.repo.PagosRepository
import com.vellanix.apptecs.data.repo.RadarRepository
import com.vellanix.apptecs.data.repo.ReportesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Detalle de servicio radar.
 * Trae el perfil del cliente (datos, telefonos, equipos, evidencias,
 * pagos recientes) y permite aplicar un pago Clip pendiente a este servicio.
 */
class RadarDetalleViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = RadarRepository(app)
    private val pagosRepo = PagosRepository(app)

    private val _state = MutableStateFlow(RadarDetalleUiState())
    val state: StateFlow<RadarDetalleUiState> = _state.asStateFlow()

    /**
     * Zero means no service has been selected yet, and the guarded actions return early while it
     * stays at zero or below.
     */
    private var idServicio: Int = 0

    fun setServicio(id: Int) {
        // Repeating the current id does not reload, and ids of zero or below are ignored, so
        // calling setServicio(12) twice triggers only one load.
        if (id != idServicio && id > 0) {
            idServicio = id
            load()
        }
    }

    fun load() {
        // Copies the id so the request keeps the service it started with even if setServicio
        // changes the field meanwhile.
        val s = idServicio
        // A call made while a load is already running is dropped, not queued.
        if (s <= 0 || _state.value.loading) return
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            val r = repo.detalle(s)
            val d = r.data
            // Null data marks a failed fetch, and null lists inside the response are stored as
            // empty lists so the screen can iterate them directly.
            if (d != null) {
                _state.update {
                    it.copy(
                        loading = false,
                        hasLoadedOnce = true,
                        servicio = d.servicio,
                        telefonos = d.telefonos ?: emptyList(),
                        equipos = d.equipos ?: emptyList(),
                        evidencias = d.evidencias ?: emptyList(),
                        pagosRecientes = d.pagos_recientes ?: emptyList(),
                        fromCache = r.fromCache,
                        recuperar = d.recuperar,
                    )
                }
            } else {
                // hasLoadedOnce also becomes true on failure, which separates a failed attempt
                // from one that never ran.
                _state.update { it.copy(loading = false, hasLoadedOnce = true,
                    error = humanize(r.error)) }
            }
        }
    }

    /** Abre el dialogo de seleccion y carga los Clip pendientes. */
    fun abrirClipDialog() {
        // These flags are set before the coroutine starts, so the dialog opens showing its spinner
        // at once.
        _state.update { it.copy(mostrarClipDialog = true, loadingClips = true) }
        viewModelScope.launch {
            // A failed fetch leaves the list empty and sets no error message.
            val list = pagosRepo.clipsPendientes().getOrElse { emptyList() }
            _state.update { it.copy(clipsPendientes = list, loadingClips = false) }
        }
    }

    fun cerrarClipDialog() {
        // Clearing the list keeps the next opening from briefly showing old entries.
        _state.update { it.copy(mostrarClipDialog = false, clipsPendientes = emptyList()) }
    }

    /** Aplica el Clip elegido a este servicio. */
    fun aplicarClip(clip: PagoClipDto) {
        val s = idServicio
        // A non-null applyingClipId acts as a lock, so only one Clip is applied at a time, and it
        // also marks which row is busy.
        if (s <= 0 || _state.value.applyingClipId != null) return
        viewModelScope.launch {
            _state.update { it.copy(applyingClipId = clip.id) }
            // On success the amount is formatted with two decimals, so 150.5 becomes "Cobro Clip
            // aplicado: $150.50". The load that follows returns early if another load is still
            // running.
            pagosRepo.aplicarClip(clip.id, s, "radar").fold(
                onSuccess = {
                    val msg = "Cobro Clip aplicado: $" + String.format("%.2f", clip.amount)
                    _state.update { it.copy(applyingClipId = null, mostrarClipDialog = false,
                        clipsPendientes = emptyList(), info = msg) }
                    // Recarga el detalle tras aplicar el cobro.
                    load()
                },
                onFailure = { e ->
                    _state.update { it.copy(applyingClipId = null, error = humanize(e)) }
                },
            )
        }
    }

    /**
     * RECUPERAR: solicita baja tecnica. Devuelve por callback el mensaje y el
     * id_reporte, este solo si el reporte existe en la base local.
     */
    fun solicitarBaja(
        lat: Double?, lon: Double?, precisionM: Double?,
        idemKey: String, onOk: (String, Int?) -> Unit,
    ) {
        val s = idServicio
        // The shared recuperando flag also blocks recuperarEquipo while a baja request is running.
        if (s <= 0 || _state.value.recuperando) return
        viewModelScope.launch {
            _state.update { it.copy(recuperando = true, errorRecuperar = null) }
            repo.solicitarBaja(
                RadarSolicitarBajaBody(s, lat, lon, precisionM), idemKey
            ).fold(
                onSuccess = { rb ->
                    // Refresca el cache de reportes y solo entrega el id si el
                    // reporte se encuentra localmente.
                    var idReporte: Int? = rb.id_reporte
                    idReporte?.let { idr ->
                        runCatching { ReportesRepository(getApplication()).refresh() }
                        // Any failure in the refresh or in this lookup leaves encontrado null. For
                        // example, if the server returns id_reporte 57 but row 57 is not stored
                        // locally, onOk receives null.
                        val encontrado = runCatching {
                            AppDatabase.get(getApplication()).reportes().getById(idr)
                        }.getOrNull()
                        if (encontrado == null) idReporte = null
                    }
                    _state.update { it.copy(recuperando = false) }
                    RadarRecargar.pedir()
                    onOk(rb.mensaje ?: "Baja solicitada", idReporte)
                },
                onFailure = { e ->
                    _state.update { it.copy(recuperando = false,
                        errorRecuperar = e.message ?: "No se pudo solicitar") }
                },
            )
        }
    }

    /**
     * Marca como recuperados los equipos del reporte de baja [idReporte] (hoja RadarRecuperarSheet).
     * Usa los mismos flags que solicitarBaja y recarga la ficha al terminar.
     */
    fun recuperarEquipo(
        idReporte: Int, equiposIds: List<Int>, modemFueraDeLista: Boolean, fibraDesconectada: Boolean,
        nota: String, idemKey: String, onOk: (String) -> Unit,
    ) {
        // There is no idServicio check here, because the request is addressed by idReporte.
        if (_state.value.recuperando) return
        viewModelScope.launch {
            _state.update { it.copy(recuperando = true, errorRecuperar = null) }
            // On success onOk runs before the reload starts, so the caller gets the message
            // without waiting for fresh data.
            repo.recuperarEquipo(
                RecuperarEquipoBody(idReporte, equiposIds, modemFueraDeLista, fibraDesconectada, nota), idemKey
            ).fold(
                onSuccess = { r ->
                    _state.update { it.copy(recuperando = false) }
                    onOk(r.mensaje ?: "Equipo recuperado")
                    load()
                },
                onFailure = { e ->
                    _state.update { it.copy(recuperando = false,
                        errorRecuperar = e.message ?: "No se pudo registrar") }
                },
            )
        }
    }

    /**
     * Clears the error state after the UI has shown it, so the same message is not shown again.
     */
    fun limpiarErrorRecuperar() { _state.update { it.copy(errorRecuperar = null) } }
    fun consumeInfo() { _state.update { it.copy(info = null) } }
    fun consumeError() { _state.update { it.copy(error = null) } }

    /**
     * Tries the server's JSON error body first, then a text chosen by HTTP status, then the
     * exception's own message.
     */
    private fun humanize(e: Throwable?): String {
        if (e is HttpException) {
            // A failure while reading the body is treated the same as an empty body.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Throwable) { null }
            if (!body.isNullOrBlank()) {
                try {
                    val j = JSONObject(body)
                    // The "error" key wins over "msg", so a body of {"msg":"Pago vencido"} yields
                    // "Pago vencido".
                    val m = j.optString("error", "").ifBlank { j.optString("msg", "") }
                    if (m.isNotBlank()) return m
                } catch (_: Throwable) { /* no-op */ }
            }
            // Fallback by status: a 503, for example, gives "Error del servidor (503)".
            return when (e.code()) {
                403 -> "No autorizado para vincular este cobro en este momento"
                404 -> "Servicio o pago no encontrado"
                409 -> "Conflicto: el pago ya fue cancelado o aplicado"
                in 500..599 -> "Error del servidor (" + e.code() + ")"
                else -> "Error HTTP " + e.code()
            }
        }
        // Reached for non-HTTP failures and for a null argument.
        return e?.localizedMessage ?: "Error de red"
    }
}
