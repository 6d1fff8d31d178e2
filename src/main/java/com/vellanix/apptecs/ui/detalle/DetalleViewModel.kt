/*
 * Loads one report's detail. The report row is observed as a flow, and the service info is fetched
 * once the first non-null row appears. Route actions run through accion, which allows only one at
 * a time and posts each outcome as a one-shot message that the screen consumes.
 */
package com.vellanix.apptecs.ui.detalle

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.location.esSimulada
import com.vellanix.apptecs.data.repo.DetalleRepository
import com.vellanix.apptecs.data.repo.ReportesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Detalle de un reporte (ruta `detalle/{idReporte}`): el reporte desde Room, la info del
 * servicio y las acciones de ruta (iniciar ruta, llegué con GPS, despegar).
 */
class DetalleViewModel(app: Application, savedState: SavedStateHandle) : AndroidViewModel(app) {

    /**
     * Read from the navigation argument, and 0 when it is missing.
     */
    val idReporte: Int = savedState.get<Int>("idReporte") ?: 0
    private val repo = DetalleRepository(app)

    /**
     * Eager sharing starts collecting at construction, so init can await the first non-null row
     * even before the UI subscribes.
     */
    val reporte: StateFlow<ReporteEntity?> =
        repo.observeReporte(idReporte).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _servicio = MutableStateFlow<ServicioInfoResponse?>(null)
    val servicio: StateFlow<ServicioInfoResponse?> = _servicio
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    /** Una acción de ruta en curso (deshabilita los botones y el diálogo de despegar). */
    private val _enviando = MutableStateFlow(false)
    val enviando: StateFlow<Boolean> = _enviando
    private val _mensaje = MutableStateFlow<AccionMessage?>(null)
    val mensaje: StateFlow<AccionMessage?> = _mensaje

    init {
        // Waits for the first non-null report, then fetches the service once. Later emissions do
        // not refetch; only recargar does.
        viewModelScope.launch { cargarServicio(reporte.filterNotNull().first().idServicio) }
    }

    private suspend fun cargarServicio(idServicio: Int) {
        _loading.value = true
        // On failure, the previously loaded service stays in place and only the error text
        // changes.
        repo.servicioInfo(idServicio)
            .onSuccess { _servicio.value = it; _error.value = null }
            .onFailure { _error.value = it.message ?: "Error de red" }
        _loading.value = false
    }

    /** Vuelve a pedir los reportes (Room) y la info del servicio. */
    fun recargar() {
        val r = reporte.value ?: return
        // Ignored before the report arrives or while a service load is running.
        if (_loading.value) return
        viewModelScope.launch {
            ReportesRepository(getApplication()).refresh()
            cargarServicio(r.idServicio)
        }
    }

    fun iniciarRuta() = accion { repo.iniciarRuta(idReporte).map { "En ruta" } }

    /** Llegada con el GPS del momento; sin fix se manda sin coordenadas y el servidor no la valida. */
    fun llegarConGps() = accion {
        val loc = LocationOneShot.fetch(getApplication())
        // The simulated flag defaults to false when there is no fix.
        repo.llegar(idReporte, loc?.latitude, loc?.longitude, loc?.let { esSimulada(it) } ?: false).map { r ->
            val gps = when (r.gpsValidado) {
                1 -> " · GPS validado (${r.gpsDistanciaM} m)"
                0 -> " · GPS lejos del domicilio (${r.gpsDistanciaM} m)"
                else -> " · sin GPS"
            }
            if (r.horaLlegada == null) "Llegada en cola (sin señal)" else "Llegada registrada ${r.horaLlegada}$gps"
        }
    }

    /** Despegar (liberar) el reporte con el motivo del diálogo. */
    fun despegar(motivo: String, alTerminar: () -> Unit = {}) = accion {
        // alTerminar runs only on success, and before the message is posted.
        repo.despegar(idReporte, motivo).map { alTerminar(); "Reporte liberado" }
    }

    fun consumirMensaje() { _mensaje.value = null }

    /**
     * A call made while another action is running is dropped with no message. The flag is set
     * before launching and cleared only after the outcome is posted, so the buttons stay disabled
     * for the whole request.
     */
    private fun accion(run: suspend () -> Result<String>) {
        if (_enviando.value) return
        _enviando.value = true
        viewModelScope.launch {
            run().onSuccess { _mensaje.value = AccionMessage.Success(it) }
                .onFailure { _mensaje.value = AccionMessage.Error(it.message ?: "Error de red") }
            _enviando.value = false
        }
    }
}
