/*
 * Holds the Perfil tab's UI state in a single StateFlow and fills it by loading six repository
 * sections concurrently. refresh runs when the ViewModel is created, and again when SyncEvents
 * reports a drained phone-update or cut-request operation. guardarTelefono and solicitarCorte each
 * skip the call if their busy flag is already set, and write result text into the shared info or
 * error fields. The UI clears those fields through consumeInfo and consumeError. humanize turns
 * failures into user-facing messages.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.PerfilRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * PerfilViewModel — gestiona las 6 secciones del tab Perfil.
 *
 * Responsabilidades:
 *   - Fetch paralelo de las 6 secciones
 *     (coroutineScope + async/await).
 *   - Expone UI state consolidado en un solo data class.
 *   - Acciones:
 *       guardarTelefono: validación 10 dígitos antes de enviar.
 *       solicitarCorte: envío + refresh automático.
 */
class PerfilViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = PerfilRepository(app)

    private val _state = MutableStateFlow(PerfilUiState())
    val state: StateFlow<PerfilUiState> = _state.asStateFlow()

    init {
        refresh()
        // Si se drenó una operación pendiente que afecta a estos datos, recarga.
        viewModelScope.launch {
            // This collector lives as long as viewModelScope, and only the two listed kinds
            // trigger a reload.
            SyncEvents.drained.collect { kind ->
                if (setOf("actualizar_telefono", "solicitar_corte").contains(kind)) {
                    refresh()
                }
            }
        }
    }

    /** Fetch paralelo de las 6 secciones. */
    fun refresh() {
        // A call made while a load is in progress is dropped, not queued, and this includes the
        // refresh requested after a successful cut.
        if (_state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            coroutineScope {
                val fCaja  = async { repo.caja() }
                val fTel   = async { repo.telefono() }
                val fVeh   = async { repo.vehiculo() }
                val fRec   = async { repo.misRecursos() }
                val fDia   = async { repo.miDia() }
                val fKit   = async { repo.miKit() }
                // The repository calls return Result values, so one section failing does not
                // cancel the others; awaitAll only waits for all six.
                awaitAll(fCaja, fTel, fVeh, fRec, fDia, fKit)
                // Failed sections become null, except kit, which keeps its previous value. Only a
                // caja failure sets error, so failures in the other sections show no message.
                _state.value = _state.value.copy(
                    caja    = fCaja.await().getOrNull(),
                    telefono = fTel.await().getOrNull(),
                    vehiculo = fVeh.await().getOrNull(),
                    recursos = fRec.await().getOrNull(),
                    kit     = fKit.await().getOrNull() ?: _state.value.kit,
                    dia     = fDia.await().getOrNull(),
                    loading = false,
                    error   = fCaja.await().exceptionOrNull()?.let { humanize(it) }
                )
            }
        }
    }

    /** Guarda el teléfono — validación local 10 dígitos antes de pegarle al backend. */
    fun guardarTelefono(tel: String) {
        if (_state.value.savingTel) return
        // Non-digits are stripped first, so "(55) 1234-5678" becomes 5512345678 and passes; the
        // normalized string is what gets sent.
        val normalizado = tel.filter { it.isDigit() }
        if (normalizado.length != 10) {
            _state.value = _state.value.copy(error = "Teléfono debe tener 10 dígitos")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(savingTel = true, error = null)
            // savingTel is cleared on both outcomes. On success the returned value replaces
            // telefono without a full refresh.
            repo.actualizarTelefono(normalizado)
                .onSuccess { s ->
                    _state.value = _state.value.copy(telefono = s, savingTel = false, info = "Teléfono actualizado")
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(savingTel = false, error = humanize(e))
                }
        }
    }

    /** Solicita el corte. Post-success: muestra el folio y refresca todas las secciones. */
    fun solicitarCorte(observaciones: String?) {
        if (_state.value.sendingCorte) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sendingCorte = true, error = null)
            // A null monto is shown as 0.00 in the info message.
            repo.solicitarCorte(observaciones)
                .onSuccess { r ->
                    _state.value = _state.value.copy(
                        sendingCorte = false,
                        info = "Corte solicitado: folio ${r.folio} por \$${"%.2f".format(r.monto ?: 0.0)} (${r.n_pagos} pagos)"
                    )
                    // Reloads every section so the data reflects the new cut.
                    refresh()
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(sendingCorte = false, error = humanize(e))
                }
        }
    }

    /**
     * Called by the UI after showing the message so it is not shown again.
     */
    fun consumeInfo() { _state.value = _state.value.copy(info = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    private fun humanize(e: Throwable): String = when (e) {
        is HttpException -> {
            // Reading the error body can throw; that case falls back to the status-code message.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Throwable) { null }
            (if (!body.isNullOrBlank()) {
                try {
                    val j = JSONObject(body)
                    // The "error" field is preferred, then "msg". If both are blank or the body is
                    // not JSON, the status code decides: a 409 with body {} gives "Ya tienes un
                    // corte pendiente", and a 503 gives "Error del servidor (503)".
                    j.optString("error", "").ifBlank { j.optString("msg", "") }.ifBlank { null }
                } catch (_: Throwable) { null }
            } else null)
                ?: when (e.code()) {
                    400 -> "Datos inválidos"
                    409 -> "Ya tienes un corte pendiente"
                    in 500..599 -> "Error del servidor (${e.code()})"
                    else -> "Error HTTP ${e.code()}"
                }
        }
        else -> e.localizedMessage ?: "Error de red"
    }
}
