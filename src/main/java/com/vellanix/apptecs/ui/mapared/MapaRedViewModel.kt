package com.vellanix.apptecs.ui.mapared

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.MapaRedRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** ViewModel del mapa de red: muestra primero la copia guardada y luego la actualiza desde el
 *  repositorio. */
class MapaRedViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = MapaRedRepository(app)

    private val _estado = MutableStateFlow(MapaRedEstado())
    val estado: StateFlow<MapaRedEstado> = _estado.asStateFlow()

    /** versión de los datos ya mostrados: para no reconstruir la capa si el servidor devolvió lo
     *  mismo. */
    private var versionMostrada: String? = null

    init { cargar() }

    fun cargar() {
        viewModelScope.launch {
            // Clears any previous error so a retry does not keep showing the old message while
            // loading.
            _estado.value = _estado.value.copy(cargando = true, error = null)

            // 1) copia guardada → se muestra al instante, aunque no haya red.
            val guardado = runCatching { repo.guardado() }.getOrNull()
            // The saved copy is only applied when nothing is shown yet, so a later reload never
            // replaces fresher data with the older copy.
            if (guardado != null && _estado.value.datos == null) {
                // Building the layer runs off the main thread.
                val desdeCache = withContext(Dispatchers.Default) { DatosMapaRed.desde(guardado.resp) }
                versionMostrada = guardado.resp.version
                _estado.value = _estado.value.copy(
                    datos = desdeCache, guardadoMs = guardado.guardadoMs
                )
            }

            // 2) actualiza los datos desde el repositorio.
            try {
                val tarea = repo.actualizar()
                // The built layer is reused only when both versions are non-null and equal. A null
                // version always rebuilds.
                val datos = if (_estado.value.datos != null && tarea.resp.version != null &&
                    tarea.resp.version == versionMostrada
                ) {
                    _estado.value.datos   // mismo contenido → no se vuelve a construir la capa
                } else {
                    withContext(Dispatchers.Default) { DatosMapaRed.desde(tarea.resp) }
                }
                // Remembered so the next reload compares against what is now shown.
                versionMostrada = tarea.resp.version
                _estado.value = MapaRedEstado(
                    cargando = false, datos = datos, sinConexion = tarea.sinConexion, guardadoMs = tarea.guardadoMs
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the Throwable catch below cannot swallow it when the
                // viewModelScope ends.
                throw e
            } catch (e: Throwable) {
                // 3) si falla: se queda lo que hubiera (copia guardada). Solo muestra error si no había nada.
                val hay = _estado.value.datos != null
                _estado.value = if (hay) {
                    // Existing data stays visible and is marked offline, with no error.
                    _estado.value.copy(cargando = false, sinConexion = true)
                } else {
                    MapaRedEstado(
                        cargando = false, datos = null, sinConexion = false,
                        error = when ((e as? HttpException)?.code()) {
                            403 -> "El mapa de red no está disponible para tu usuario."
                            else -> "No se pudo cargar el mapa. La primera vez se necesita conexión para guardar la copia."
                        },
                    )
                }
            }
        }
    }
}
