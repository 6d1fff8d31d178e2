/*
 * Keeps the radar screen state in a StateFlow and loads nearby items through RadarRepository. The
 * first location fix starts a load. Later fixes only store the position. Reloads come from
 * actualizar, which is called directly or when RadarRecargar.tick changes. cargar drops requests
 * while a load is running, removes items whose estado is "BAJA", and records whether the data came
 * from cache. A failure becomes a message in error, which stays until consumeError clears it.
 */
package com.vellanix.apptecs.ui.radar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.RadarItemDto
import com.vellanix.apptecs.data.repo.RadarRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RadarViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = RadarRepository(app)

    private val _state = MutableStateFlow(RadarUiState())
    val state: StateFlow<RadarUiState> = _state.asStateFlow()

    private var primerFixHecho = false

    init {
        // Recarga el radar cada vez que RadarRecargar emite un valor nuevo.
        // Se ignora el valor que el flujo ya tenía al empezar a escuchar.
        viewModelScope.launch {
            var visto = RadarRecargar.tick.value
            RadarRecargar.tick.collect { n ->
                if (n != visto) {
                    visto = n
                    actualizar()
                }
            }
        }
    }

    /**
     * Guarda el último GPS propio y, si es la primera vez, carga el radar
     * desde esa ubicación. Las actualizaciones posteriores del GPS no
     * recargan el radar: solo lo hace [actualizar].
     */
    fun actualizarMiUbicacion(lat: Double, lon: Double) {
        _state.value = _state.value.copy(miUbicacion = doubleArrayOf(lat, lon))
        if (!primerFixHecho) {
            primerFixHecho = true
            cargar(lat, lon)
        }
    }

    fun actualizar() {
        // Before any GPS fix there is no position, so a reload request is dropped rather than
        // queued.
        val mi = _state.value.miUbicacion ?: return
        cargar(mi[0], mi[1])
    }

    fun setFiltro(f: RadarFiltro) {
        _state.value = _state.value.copy(filtro = f, seleccionado = null)
    }

    fun setModo(m: RadarModo) {
        _state.value = _state.value.copy(modo = m)
    }

    fun seleccionar(item: RadarItemDto?) {
        _state.value = _state.value.copy(seleccionado = item)
    }

    fun consumeError() {
        _state.value = _state.value.copy(error = null)
    }

    private fun cargar(lat: Double, lon: Double) {
        // A call made while loading is true is discarded along with its coordinates.
        if (_state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            val r = repo.radar(lat, lon)
            val data = r.data
            if (data != null) {
                // A null radio_km falls back to 3.0, the same default as the initial state. error
                // is not touched here, so an earlier failure message survives a successful load.
                _state.value = _state.value.copy(
                    loading = false,
                    hasLoadedOnce = true,
                    items = (data.items ?: emptyList()).filter { it.estado != "BAJA" },
                    centro = data.centro,
                    radioKm = data.radio_km ?: 3.0,
                    fromCache = r.fromCache
                )
            } else {
                // On failure, items, centro and radioKm keep their previous values, so the last
                // good result stays visible alongside the error.
                _state.value = _state.value.copy(
                    loading = false,
                    hasLoadedOnce = true,
                    error = humanize(r.error)
                )
            }
        }
    }

    /**
     * IOException maps to a fixed offline message. A null error, or an exception without a
     * localized message, gets the generic text.
     */
    private fun humanize(e: Throwable?): String = when (e) {
        is IOException -> "Sin conexión y sin datos guardados"
        null           -> "No se pudo cargar el radar"
        else           -> e.localizedMessage ?: "No se pudo cargar el radar"
    }
}
