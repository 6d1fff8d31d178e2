package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Bucle de sondeo “en vivo” de la caja.
 *
 *  - El intervalo lo da el backend (`cada_ping`, limitado a 3–60 s); si no llega
 *    o la consulta falla se reintenta a 5 s.
 *  - La ubicación del usuario se obtiene UNA vez al entrar y se refresca en segundo
 *    plano mientras dura el bucle.
 *  - Cualquier fallo que no sea una cancelación se mapea a un [Fallo].
 */
internal suspend fun CoroutineScope.pollEnVivo(
    ctx: Context,
    cajaId: Int,
    datos: MutableState<CajaVivoResponse?>,
    fallo: MutableState<Fallo>,
    codigoHttp: MutableIntState,
    redCaida: MutableState<Boolean>,
    primera: MutableState<Boolean>,
) {
    val api: ApiService = withContext(Dispatchers.IO) { obtenerApi(ctx) }
    var ubicacion: Location? = withContext(Dispatchers.Default) { obtenerUbicacion(ctx) }

    // Refresco de ubicación en segundo plano mientras dura el bucle (no bloquea el poll).
    val jobUb = launch { refrescarUbicacion(ctx) { ubicacion = it } }
    try {
        while (isActive) {
            // Reset on every pass so any failure retries after 5 s.
            var intervalo = 5
            try {
                // Snapshot the location because the background refresher may reassign it during
                // the request.
                val ub = ubicacion
                val resp = withContext(Dispatchers.IO) { llamarCaja(api, cajaId, ub) }
                if (resp.ok == true) {
                    datos.value = resp
                    fallo.value = Fallo.NINGUNO
                    // The server pace is clamped, so cada_ping 1 waits 3 s, 120 waits 60 s, and
                    // null waits 5 s.
                    intervalo = (resp.cada_ping ?: 5).coerceIn(3, 60)
                } else {
                    fallo.value = Fallo.SERVIDOR; codigoHttp.intValue = 0
                }
            } catch (e: CancellationException) {
                // This catch must stay ahead of the Throwable catch, or cancelling the scope would
                // be recorded as a server fault and the loop would keep running.
                throw e
            } catch (e: IOException) {
                fallo.value = Fallo.RED; redCaida.value = !hayRed(ctx)
            } catch (e: HttpException) {
                fallo.value = Fallo.SERVIDOR; codigoHttp.intValue = e.code()
            } catch (e: Throwable) {
                fallo.value = Fallo.SERVIDOR; codigoHttp.intValue = 0
            }
            // Cleared after the first attempt, whether it succeeded or failed.
            primera.value = false
            delay(intervalo * 1000L)
        }
    } finally {
        // This runs on every exit, including cancellation, so the location refresher never
        // outlives the loop.
        jobUb.cancel()
    }
}
