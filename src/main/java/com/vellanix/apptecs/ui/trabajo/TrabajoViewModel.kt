package com.vellanix.apptecs.ui.trabajo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.EvidenciaUploader
import com.vellanix.apptecs.data.repo.PasosRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de la pantalla de trabajo del técnico: carga los pasos del reporte vigente
 * y los recarga tras ciertos drenajes de la cola y tras subidas de evidencia del mismo reporte.
 */
class TrabajoViewModel(app: Application, handle: SavedStateHandle) : AndroidViewModel(app) {

    private val repo = PasosRepository(app)

    /** Reporte vigente; 0 = aún sin trabajo. */
    val idReporte: Int = handle["idReporte"] ?: 0

    /** Una recarga que pidió [refresh] mientras otra estaba en curso. */
    private var otraVez = false

    private val _state = MutableStateFlow(TrabajoUiState())
    val state: StateFlow<TrabajoUiState> = _state.asStateFlow()

    init {
        refresh()
        // Al drenar la cola, recargar solo si el tipo drenado es uno de estos.
        viewModelScope.launch {
            // Both collectors live until the ViewModel is cleared.
            SyncEvents.drained.collect { tipo ->
                if (setOf(
                        "evidencia", "firma", "set_etiqueta",
                        "asignar_equipo", "guardar_ruta_fo", "comentario",
                        "iniciar_ruta", "llegue", "corregir_ubicacion",
                        "cambiar_nap"
                    ).contains(tipo)
                ) refresh()
            }
        }
        // Al terminar una subida de evidencia en segundo plano, recargar solo si el
        // evento es del reporte de esta pantalla.
        viewModelScope.launch {
            EvidenciaUploader.eventos.collect { evento ->
                if (evento.idReporte == idReporte) refresh()
            }
        }
    }

    /** Coalescente: si ya hay una recarga en curso, la siguiente se encadena sola
     *  al terminar la actual en vez de permitirse dos en paralelo. */
    fun refresh() {
        // Without a report id (0 or negative) nothing loads, and events never trigger a load
        // either.
        if (idReporte <= 0) return
        // Requests arriving during a load collapse into one flag, so any number of them yields a
        // single extra reload.
        if (_state.value.loading) { otraVez = true; return }
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // On failure the previous response stays and only the error is set; success clears the
            // error.
            repo.pasos(idReporte)
                .onSuccess { (response, offline) ->
                    _state.value = _state.value.copy(loading = false, response = response, offline = offline, error = null)
                }
                .onFailure { t ->
                    _state.value = _state.value.copy(loading = false, error = t.localizedMessage ?: "No se pudo cargar")
                }
            // Runs after loading was reset to false, so this call passes the check above instead
            // of just setting the flag again.
            if (otraVez) { otraVez = false; refresh() }
        }
    }

}
