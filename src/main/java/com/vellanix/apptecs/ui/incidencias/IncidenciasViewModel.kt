/*
 * Loads the incident list from the repository into a StateFlow the UI observes, and also exposes
 * the repository's pending-to-send items. Each load first marks loading, then keeps only open
 * entries along with their cache origin and timestamp. refrescar awaits the repository's invalidar
 * before starting a new load.
 */
package com.vellanix.apptecs.ui.incidencias

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.IncidenciasRepository
import com.vellanix.apptecs.data.repo.PorEnviar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class IncidenciasViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = IncidenciasRepository(app)

    private val _state = MutableStateFlow(IncidenciasListaUiState())
    val state: StateFlow<IncidenciasListaUiState> = _state.asStateFlow()

    /** Elementos pendientes por enviar. */
    val porEnviar: StateFlow<List<PorEnviar>> = repo.porEnviar()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Loading starts when the view model is created, so the first collector already sees loading
     * or a result.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing error here keeps an old message from showing during the reload.
            _state.value = _state.value.copy(loading = true, error = null)
            // On failure the previous incidencias stay, and desdeCache becomes true whenever that
            // list is non-empty, marking older data shown alongside the error.
            repo.lista()
                .onSuccess { lec ->
                    // Solo se muestran las fallas abiertas.
                    val abiertas = lec.data.filter { it.abierta }
                    _state.value = _state.value.copy(
                        loading = false,
                        incidencias = abiertas,
                        error = null,
                        desdeCache = lec.desdeCache,
                        actualizadoMs = lec.actualizadoMs
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        loading = false,
                        error = mensajeError(e, "No se pudieron cargar las fallas de red"),
                        desdeCache = _state.value.incidencias.isNotEmpty()
                    )
                }
        }
    }

    fun refrescar() { // invalida y vuelve a cargar
        // load() launches its own coroutine, so this one only orders invalidar before the fetch
        // and does not wait for the fetch.
        viewModelScope.launch { repo.invalidar(); load() }
    }
}
