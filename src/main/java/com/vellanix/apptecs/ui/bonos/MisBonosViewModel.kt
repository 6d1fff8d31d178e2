/*
 * Keeps one StateFlow of screen state for a weekly bonus view, fills it from BonosRepository and
 * sends appeals with photos. refresh drives loading: it skips while a load runs, fetches the
 * numbers list only for the current week (fecha null), and stores either the week data or an error
 * message. moverSemana and semanaActual change fecha and then call refresh, and apelar refreshes
 * after a successful send. The consume functions clear one-shot fields once the UI has shown them.
 */
package com.vellanix.apptecs.ui.bonos

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.BonosRepository
import java.io.File
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

class MisBonosViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = BonosRepository(app)

    private val _state = MutableStateFlow(MisBonosUiState())
    val state: StateFlow<MisBonosUiState> = _state.asStateFlow()

    /**
     * Holds the last week load so semanaActual can cancel it; the numbers load launched by
     * cargarNumeros is not tracked here.
     */
    private var cargaJob: Job? = null

    init {
        refresh()
    }

    /** Carga los números; solo actualiza el estado si hay datos. */
    private fun cargarNumeros() {
        viewModelScope.launch {
            val r = repo.misNumeros()
            r.data?.let {
                _state.value = _state.value.copy(
                    numeros = it, fromCache = r.fromCache, fetchedAt = r.fetchedAt
                )
            }
        }
    }

    fun refresh() {
        // A call made while a load is running is dropped, not queued.
        if (_state.value.loading) return
        // En la semana actual (sin fecha elegida) se piden también los números.
        if (_state.value.fecha == null) cargarNumeros()
        cargaJob = viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            val f = _state.value.fecha
            val r = repo.semana(f)
            // On failure the previous week data stays in state; only loading and error change.
            r.onSuccess { data ->
                _state.value = _state.value.copy(data = data, loading = false)
            }
            r.exceptionOrNull()?.let {
                _state.value = _state.value.copy(loading = false, error = humanize(it))
            }
        }
    }

    /** Mueve la semana visible hacia atrás/adelante (en días). */
    fun moverSemana(dias: Long) {
        val data = _state.value.data ?: return
        val ini = data.semana?.ini ?: return
        val nueva = runCatching { LocalDate.parse(ini).plusDays(dias) }.getOrNull() ?: return
        // Si la nueva fecha cae dentro de los últimos 7 días, se vuelve a la semana actual
        val hoy = LocalDate.now()
        // The current week is the window from today minus 6 days through today. If ini was 10 days
        // ago and dias is 7, nueva is 3 days ago, so fecha becomes null and the current week
        // loads. If dias is -7 from an ini 3 days ago, nueva is 10 days ago and is kept as an ISO
        // date string.
        val fechaObjetivo = if (nueva.isBefore(hoy.minusDays(6)) || nueva.isAfter(hoy)) {
            nueva.toString()
        } else {
            null
        }
        _state.value = _state.value.copy(fecha = fechaObjetivo)
        refresh()
    }

    fun semanaActual() {
        // Clearing loading is needed as well, since otherwise the guard in refresh would return
        // without loading anything.
        cargaJob?.cancel()
        _state.value = _state.value.copy(fecha = null, loading = false)
        refresh()
    }

    /**
     * Apelación de un bono/garantía.
     * @param tipo tipo de apelación, por defecto "garantia"
     */
    fun apelar(
        idReporte: Int, motivo: String, explicacion: String,
        fotos: List<File>, tipo: String = "garantia",
    ) {
        // enviando stops repeated sends until the request finishes.
        if (_state.value.enviando) return
        viewModelScope.launch {
            _state.value = _state.value.copy(enviando = true, apelacionOk = false)
            val texto = explicacion.trim()
            val r = repo.apelar(idReporte, motivo, texto, fotos, tipo)
            r.onSuccess { resp ->
                _state.value = _state.value.copy(
                    enviando = false, apelacionOk = true, info = resp.msg ?: "Apelación enviada"
                )
                // borrar las fotos temporales (ya se subieron)
                fotos.forEach { runCatching { it.delete() } }
                // Photos are deleted and the week reloaded only on success, so a failed send
                // leaves the files for a retry.
                refresh()
            }
            r.exceptionOrNull()?.let {
                _state.value = _state.value.copy(enviando = false, error = humanize(it))
            }
        }
    }

    fun consumeApelacionOk() { _state.value = _state.value.copy(apelacionOk = false) }
    fun consumeInfo() { _state.value = _state.value.copy(info = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    private fun humanize(e: Throwable): String {
        if (e is HttpException) {
            // A JSON "error" field in the error body wins. Without one, a 503 gets the server
            // message and a 404 gets the message with its code.
            val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            if (!raw.isNullOrBlank()) {
                val msg = runCatching { JSONObject(raw).optString("error", "") }.getOrDefault("")
                if (msg.isNotBlank()) return msg
            }
            return when (e.code()) {
                in 500..599 -> "El servidor no respondió bien. Intenta en un momento."
                else -> "No se pudo completar (código ${e.code()}). Intenta de nuevo."
            }
        }
        // Only non-HTTP failures are logged.
        Log.w("MisBonos", "error", e)
        return when (e) {
            is IOException -> "Sin conexión. Revisa tu internet e intenta de nuevo."
            else -> "Algo salió mal. Intenta de nuevo."
        }
    }
}
