/*
 * Holds the state of one incident's detail screen and keeps it in step with the queue of items
 * waiting to be sent. At construction it starts collecting the repository's pending-send list for
 * the view model's whole lifetime. Each emission is narrowed to the current incident by
 * recalcular, and a drop in that count triggers an invalidation and reload. setIncidencia must be
 * called first, since idIncidencia starts at 0 and load ignores ids not above zero. Results reach
 * the screen through the state flows or, for comment actions, through callbacks.
 */
package com.vellanix.apptecs.ui.incidencias

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.vellanix.apptecs.data.repo.IncidenciasRepository
import com.vellanix.apptecs.data.repo.PorEnviar

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import retrofit2.HttpException

class IncidenciaDetalleViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = IncidenciasRepository(app)
    private var idIncidencia = 0
    private val _state = MutableStateFlow(IncidenciaDetalleUiState())
    val state: StateFlow<IncidenciaDetalleUiState> = _state.asStateFlow()

    private val _porEnviar = MutableStateFlow<List<PorEnviar>>(emptyList())
    val porEnviar: StateFlow<List<PorEnviar>> = _porEnviar.asStateFlow()
    private var todas: List<PorEnviar> = emptyList()

    /**
     * Starts at -1 so the first recalcular can never see a drop and never reloads.
     */
    private var pendientesPrevios = -1


    init {
        viewModelScope.launch {
            repo.porEnviar().collect { lista ->
                todas = lista
                recalcular()
            }
        }
    }

    private fun recalcular() {
        val depende = todas.filter { it.incidenciaId == idIncidencia }
        // Fewer pending items than before means some were sent: reload the detail
        if (pendientesPrevios > depende.size && idIncidencia > 0) {
            viewModelScope.launch {
                repo.invalidar(idIncidencia)
                load()
            }
        }
        // Updated after the check so each emission compares against the previous one; for example
        // 3 pending then 2 reloads once, and a following 2 does not.
        pendientesPrevios = depende.size
        _porEnviar.value = depende
    }

    fun setIncidencia(id: Int) {
        // The same id with data already loaded returns early, while the same id without data falls
        // through and retries the load.
        if (id == idIncidencia && _state.value.incidencia != null) return
        if (id != idIncidencia) _state.value = IncidenciaDetalleUiState()
        idIncidencia = id
        // The baseline is taken from the current list so items already pending for the new
        // incident are not read as a drop.
        pendientesPrevios = todas.count { it.incidenciaId == id }
        _porEnviar.value = todas.filter { it.incidenciaId == id }
        load()
    }


    fun load() {
        if (idIncidencia <= 0) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            repo.detalle(idIncidencia).onSuccess { lectura ->
                val d = lectura.data
                _state.value = IncidenciaDetalleUiState(
                    loading = false,
                    incidencia = d.incidencia, equipo = d.equipo, timeline = d.timeline,
                    puedeComentar = d.puede_comentar,
                    desdeCache = lectura.desdeCache, actualizadoMs = lectura.actualizadoMs
                )
            }.onFailure { e ->
                val code = (e as? HttpException)?.code()
                // Both 403 and 410 mark the screen as without access, and only 410 also sets
                // cerradaPorOficina.
                val sinPermiso = code == 403 || code == 410
                // On failure, previously loaded data stays on screen and is marked as cached,
                // unless access was lost.
                val hayCopia = _state.value.incidencia != null && !sinPermiso
                _state.value = _state.value.copy(
                    loading = false, error = mensajeError(e, "No se pudo cargar la falla"),
                    sinAcceso = sinPermiso, cerradaPorOficina = code == 410, desdeCache = hayCopia
                )
            }
        }
    }

    /**
     * invalidar and load run in order in the same coroutine, so the reload starts only after
     * invalidar returns.
     */
    fun refrescar() { viewModelScope.launch { repo.invalidar(idIncidencia); load() } }

    fun comentar(
        tipo: String, texto: String, fotos: List<File>,
        onResultado: (ok: Boolean, mensaje: String, encolado: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            repo.comentar(idIncidencia, tipo, texto, fotos)
                .onSuccess { r ->
                    if (!r.encolado) load()
                    onResultado(
                        true,
                        if (r.encolado) "Guardado en tu teléfono. Se enviará solo cuando tengas señal."
                        else "Actividad agregada", r.encolado
                    )
                }
                .onFailure { e -> onResultado(false, mensajeError(e, "No se pudo enviar"), false) }
        }
    }

    fun editarComentario(
        idComentario: Int, tipo: String, texto: String,
        fotosPrevias: List<String>, fotosNuevas: List<File>,
        onResultado: (ok: Boolean, mensaje: String) -> Unit
    ) {
        viewModelScope.launch {
            // load only launches a coroutine, so onResultado fires before the refreshed detail
            // arrives.
            repo.editar(idIncidencia, idComentario, tipo, texto, fotosPrevias, fotosNuevas)
                .onSuccess { load(); onResultado(true, "Actividad corregida") }
                .onFailure { e -> onResultado(false, mensajeError(e, "No se pudo corregir")) }
        }
    }

}
