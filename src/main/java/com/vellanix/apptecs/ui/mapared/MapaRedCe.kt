/*
 * Sends the two ce_paso.php operations: putting a pass-through closure on a cable and deleting
 * one. Each runs in a coroutine on the given scope. Both guard against a double submission with a
 * busy flag that their finally block always clears, and both send a new random UUID with every
 * request. On success they call vm.cargar() and show a snackbar. Failures become a user message
 * through mensajeCe, and cancellation is rethrown.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CePasoBody
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView
import retrofit2.HttpException

// Cierres de paso (CE) sobre una fibra: ponerlos y borrarlos (ce_paso.php, solo con conexión).

/** Pone un cierre de paso en el punto [pc] de su cable; al volver los datos se abre el cierre nuevo. */
internal fun ponerCe(
    scope: CoroutineScope, enviandoCe: MutableState<Boolean>, errorCe: MutableState<String?>, apiCe: ApiService,
    vm: MapaRedViewModel, snack: SnackbarHostState, notaCe: MutableState<String>, puntoCe: MutableState<PuntoCe?>,
    abrirCeId: MutableState<Int?>, pc: PuntoCe,
) {
    // A second tap while a request is in flight is ignored.
    if (enviandoCe.value) return
    enviandoCe.value = true
    // Clears the previous error before the new attempt.
    errorCe.value = null
    scope.launch {
        try {
            val r = apiCe.cePaso(
                CePasoBody(op = "poner", id_cable = pc.cable.id, lat = pc.lat, lon = pc.lon, nota = notaCe.value.trim().ifEmpty { null }),
                UUID.randomUUID().toString(),
            )
            // Anything but ok == true, including null, counts as failure, and the dialog stays
            // open showing the message.
            if (r.ok != true) { errorCe.value = "No se pudo poner el cierre."; return@launch }
            // Clearing puntoCe closes the dialog. abrirCeId is kept so the screen can select the
            // new closure once the reloaded data contains it.
            puntoCe.value = null
            abrirCeId.value = r.id
            vm.cargar()
            showPonerCeMessage(snack)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation does not turn into an error message.
            throw e
        } catch (e: Throwable) {
            errorCe.value = mensajeCe(e, "No se pudo poner el cierre.")
        } finally {
            // This runs after success, failure and the early return alike, so the button always
            // becomes usable again.
            enviandoCe.value = false
        }
    }
}

/** Borra el cierre de paso [c]; el servidor vuelve a unir la fibra. */
internal fun borrarCe(
    scope: CoroutineScope, borrandoCe: MutableState<Boolean>, errorBorrarCe: MutableState<String?>, apiCe: ApiService,
    vm: MapaRedViewModel, snack: SnackbarHostState, capa: MapaRedCapa, sel: MutableState<SelRed?>,
    mapView: MutableState<MapView?>, c: CajaRed,
) {
    if (borrandoCe.value) return
    borrandoCe.value = true
    scope.launch {
        try {
            val r = apiCe.cePaso(CePasoBody(op = "borrar", id = c.id), UUID.randomUUID().toString())
            if (r.ok != true) { setErrorBorrarCe(errorBorrarCe, "No se pudo borrar el cierre."); return@launch }
            // Clears the selection because the deleted closure will not be in the reloaded data.
            seleccionar(capa, sel, mapView, null)
            vm.cargar()
            showBorrarCeMessage(snack, r)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            setErrorBorrarCe(errorBorrarCe, mensajeCe(e, "No se pudo borrar el cierre."))
        } finally {
            borrandoCe.value = false
        }
    }
}

/**
 * For HTTP errors, the message is the server's "error" string from the body when the regex finds
 * one, otherwise the default text; any other exception is shown as no connection. For example, a
 * body {"error":"Sin permiso"} gives "Sin permiso".
 */
private fun mensajeCe(e: Throwable, porOmision: String): String =
    if (e is HttpException) (e.response()?.errorBody()?.string()?.let { Regex("\"error\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.get(1) } ?: porOmision)
    else "Sin conexión. $porOmision"
