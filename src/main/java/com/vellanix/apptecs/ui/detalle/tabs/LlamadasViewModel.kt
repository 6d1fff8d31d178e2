/*
 * Runs call and audio-notice actions for one report, passing each to LlamadasRepository. In the
 * one-touch flow, unToque moves from 0 to 1 while the bridge request runs. It then goes to 2 on
 * success or back to 0 on failure, and cerrarUnToque resets it. Failure texts and audio-notice
 * results reach the UI through avisos, and emitting there never suspends.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.LlamadasRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LlamadasViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = LlamadasRepository(app)

    // Estado del botón "un toque": 0 libre, 1 llamando, 2 conectado.
    private val _unToque = MutableStateFlow(0)
    val unToque: StateFlow<Int> = _unToque.asStateFlow()

    /**
     * Up to four messages can wait for slow collectors; when the buffer is full, tryEmit returns
     * false and the message is lost.
     */
    private val _avisos = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val avisos: SharedFlow<String> = _avisos.asSharedFlow()

    suspend fun bridge(idReporte: Int): Result<String?> = repo.bridge(idReporte)

    suspend fun audioRetrasado(idReporte: Int): Result<String?> = repo.audioRetrasado(idReporte)

    suspend fun audioLlego(idReporte: Int): Result<String?> = repo.audioLlego(idReporte)

    /** Un toque: pide el bridge y expone el estado de la llamada. No marca el teléfono aquí. */
    fun llamarUnToque(idReporte: Int) {
        // A tap while state is 1 is ignored, so only one bridge request runs at a time; taps in
        // state 0 or 2 start a new one.
        if (_unToque.value == 1) return
        _unToque.value = 1
        viewModelScope.launch {
            repo.bridge(idReporte)
                .onSuccess { _unToque.value = 2 }
                .onFailure { e ->
                    _unToque.value = 0
                    _avisos.tryEmit(humanizeCall(e))
                }
        }
    }

    fun cerrarUnToque() { _unToque.value = 0 }

    fun avisarRetrasado(idReporte: Int) =
        avisoAudio("Aviso enviado al cliente") { repo.audioRetrasado(idReporte) }

    fun avisarLlegue(idReporte: Int) =
        avisoAudio("Aviso enviado al cliente") { repo.audioLlego(idReporte) }

    private fun avisoAudio(ok: String, run: suspend () -> Result<String?>) {
        viewModelScope.launch {
            // When the repository returns a null text, the caller's success text is shown instead.
            run().onSuccess { _avisos.tryEmit(it ?: ok) }
                .onFailure { e -> _avisos.tryEmit(humanizeCall(e)) }
        }
    }
}
