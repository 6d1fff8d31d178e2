/*
 * Keeps the equipment tab's state for one service in a single StateFlow, and every action replaces
 * it with a modified copy of EquiposUiState. setServicio must receive a positive id first, or
 * fetch, asignarEquipo and guardarEtiqueta return without doing anything. Each repository result
 * goes through onSuccess or onFailure, and failures become text via humanize. The UI clears the
 * one-shot messages with consumeInfo and consumeError.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.MonitorRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

class EquiposTabViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = MonitorRepository(app)
    private val _state = MutableStateFlow(EquiposUiState())
    val state: StateFlow<EquiposUiState> = _state.asStateFlow()

    private var idServicio: Int = 0

    /**
     * Zero, negative and unchanged ids are ignored, so the last positive id stays in effect.
     */
    fun setServicio(id: Int) { if (id != idServicio && id > 0) { idServicio = id } }

    fun fetch() {
        if (idServicio <= 0) return
        // The check reads loading before launching, but loading is only set to true inside the
        // launched coroutine.
        if (_state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            repo.fetch(idServicio)
              .onSuccess { _state.value = _state.value.copy(loading=false, monitor=it) }
              .onFailure { _state.value = _state.value.copy(loading=false, error=humanize(it)) }
        }
    }

    fun abrirAsignar() {
        _state.value = _state.value.copy(showAsignar = true)
        // Loans load only while the list is empty, so an empty successful result makes the next
        // open request them again.
        if (_state.value.prestamos.isEmpty()) cargarPrestamos()
    }
    fun cerrarAsignar() { _state.value = _state.value.copy(showAsignar = false) }

    private fun cargarPrestamos() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loadingPrestamos = true)
            // stockEquiposDisponible stays null until the first success, then becomes false for an
            // empty list.
            repo.misEquiposPrestados()
              .onSuccess { _state.value = _state.value.copy(loadingPrestamos=false, prestamos=it, stockEquiposDisponible=it.isNotEmpty()) }
              .onFailure { _state.value = _state.value.copy(loadingPrestamos=false, error=humanize(it)) }
        }
    }

    fun asignarEquipo(idEquipo: Int) {
        if (idServicio <= 0 || idEquipo <= 0) return
        // sending is shared with guardarEtiqueta, so a pending label save also blocks assignment,
        // and vice versa.
        if (_state.value.sending) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            repo.asignarEquipo(idEquipo, idServicio)
              .onSuccess {
                  // Mensaje del backend; si no viene, se arma con los equipos quitados
                  val msg = it.mensaje
                      ?: it.quitados?.takeIf { q -> q.isNotEmpty() }
                          ?.let { q -> "Equipo cambiado. El anterior (${q.joinToString(" y ")}) pasó a tu stock." }
                      ?: "Equipo vinculado ✓ (refresca para verlo en la lista)"
                  // For example, quitados ["A","B"] with no mensaje yields "... (A y B) pasó a tu
                  // stock." Success closes the dialog but does not refetch the monitor.
                  _state.value = _state.value.copy(sending = false, info = msg, showAsignar = false)
              }
              .onFailure { _state.value = _state.value.copy(sending = false, error = humanize(it)) }
        }
    }

    fun guardarEtiqueta(etiqueta: Int) {
        if (idServicio <= 0 || etiqueta <= 0 || _state.value.sending) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            repo.setEtiqueta(idServicio, etiqueta)
                .onSuccess {
                    // The backend's mensaje takes precedence over the local confirmation text.
                    _state.value = _state.value.copy(sending = false,
                        info = it.mensaje ?: "Etiqueta $etiqueta guardada ✓")
                }
                .onFailure { _state.value = _state.value.copy(sending = false, error = humanize(it)) }
        }
    }

    fun consumeInfo() { _state.value = _state.value.copy(info = null) }

    private fun humanize(e: Throwable): String {
        if (e is HttpException) {
            // Reading the error body may throw, and runCatching turns that into null.
            val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            if (!body.isNullOrBlank()) {
                try {
                    val j = JSONObject(body)
                    // A non-blank "error" wins over "msg". Bodies that are not a JSON object, or
                    // that have neither key, fall through to the status mapping.
                    j.optString("error", "").takeIf { it.isNotBlank() }?.let { return it }
                    j.optString("msg", "").takeIf { it.isNotBlank() }?.let { return it }
                } catch (_: Throwable) {}
            }
            // 502 is matched before the 500..599 range, so it gets its own text, while 503 gives
            // "Error del servidor (503)".
            return when (e.code()) {
                403 -> "Servicio no asignado a ti"
                502 -> "OLT/AP no responde"
                in 500..599 -> "Error del servidor (${e.code()})"
                else -> "Error HTTP ${e.code()}"
            }
        }
        // Failures that are not HTTP errors show the exception's message, or the fallback when it
        // is null.
        return e.localizedMessage ?: "Error de red"
    }
    fun consumeError() { _state.value = _state.value.copy(error = null) }
}
