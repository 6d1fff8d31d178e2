/*
 * Keeps the state for a tab that lists pending Clip charges and the service's latest payments, and
 * lets the user apply one charge to the current service. Nothing loads until setServicio receives
 * a positive id. load puts both lists from PagosRepository into one CuentaUiState StateFlow.
 * aplicarClip marks the charge as in progress, then either posts an info message and reloads, or
 * turns the failure into text through humanize. A collector on SyncEvents.drained also reloads
 * whenever drained "aplicar_clip" work is reported.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.data.repo.PagosRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Cajita "Cobros Clip pendientes": lista los cobros Clip pendientes y permite
 * aplicar uno de ellos a este servicio.
 */
class CuentaTabViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Zero means no service is set yet, so load and aplicarClip return early.
     */
    private var idServicio: Int = 0

    private val repo = PagosRepository(app)

    private val _state = MutableStateFlow(CuentaUiState())
    val state: StateFlow<CuentaUiState> = _state.asStateFlow()

    init {
        // Al drenar la cola, si hubo un "aplicar_clip" offline, refrescamos la cajita.
        viewModelScope.launch {
            SyncEvents.drained.collect { tipo ->
                if (tipo == "aplicar_clip") load()
            }
        }
    }

    fun setServicio(id: Int) {
        // Calls with the current id or a non-positive id are ignored, so repeated calls don't
        // refetch.
        if (id != idServicio && id > 0) {
            idServicio = id
            load()
        }
    }

    fun load() {
        // The loading flag stops a second load from starting while one is running.
        if (idServicio <= 0 || _state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Si falla, la lista queda vacía sin mostrar error.
            val lista = repo.clipsPendientes().getOrDefault(emptyList())
            // A failed payments request also falls back to an empty list.
            val pagos = repo.ultimos(idServicio).getOrDefault(emptyList())
            _state.value = _state.value.copy(clipsPendientes = lista, pagos = pagos, loading = false)
        }
    }

    /** Aplica el clip elegido a este servicio. */
    fun aplicarClip(clip: PagoClipDto) {
        // A non-null applyingClipId blocks a second apply until the first one finishes.
        if (idServicio <= 0 || _state.value.applyingClipId != null) return
        viewModelScope.launch {
            _state.value = _state.value.copy(applyingClipId = clip.id, error = null)
            val r = repo.aplicarClip(clip.id, idServicio)
            if (r.isSuccess) {
                // For example, an amount of 150.5 gives "Cobro Clip aplicado: $150.50".
                _state.value = _state.value.copy(
                    applyingClipId = null,
                    info = "Cobro Clip aplicado: $" + "%.2f".format(clip.amount),
                )
                load()  // La cajita se vacía si era el único pendiente.
            }
            r.exceptionOrNull()?.let { ex ->
                _state.value = _state.value.copy(
                    applyingClipId = null,
                    error = humanize(ex),
                )
            }
        }
    }

    fun consumeInfo() { _state.value = _state.value.copy(info = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    private fun humanize(e: Throwable): String {
        if (e is HttpException) {
            // If reading the error body throws, it is treated as an empty body.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Throwable) { null }
            if (!body.isNullOrBlank()) {
                try {
                    val j = JSONObject(body)
                    // "error" is preferred and "msg" is the fallback, so {"msg":"x"} gives "x".
                    val msg = j.optString("error", "").ifBlank { j.optString("msg", "") }
                    if (msg.isNotBlank()) return msg
                } catch (_: Throwable) { /* cae a mensaje genérico */ }
            }
            // Used only when the body gives no message. For example, 502 gives "Error del servidor
            // (502)".
            return when (e.code()) {
                403 -> "Debes estar en trabajo para esta acción (Llegué al domicilio)"
                404 -> "Pago no encontrado"
                409 -> "Conflicto: el pago ya fue cancelado o aplicado"
                in 500..599 -> "Error del servidor (${e.code()})"
                else -> "Error HTTP ${e.code()}"
            }
        }
        // Errors that are not HTTP errors use their own message.
        return e.localizedMessage ?: "Error de red"
    }
}
