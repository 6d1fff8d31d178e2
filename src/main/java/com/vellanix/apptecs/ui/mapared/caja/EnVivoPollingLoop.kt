package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.location.Location
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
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
internal suspend fun CoroutineScope.cargarDatos(
    ctx: Context,
    cajaId: Int,
    datos: (CajaVivoResponse?) -> Unit,
    fallo: (Fallo) -> Unit,
    codigoHttp: (Int) -> Unit,
    redCaida: (Boolean) -> Unit,
    primera: () -> Unit,
) {
    val api: ApiService = withContext(Dispatchers.IO) { createApiService(ctx) }
    val ubicacion = Ref.ObjectRef<Location>()
    ubicacion.element = withContext(Dispatchers.Default) { lastKnownLocation(ctx) }

    // Refresco de ubicación en segundo plano mientras dura el bucle (no bloquea el poll).
    val jobUb = launch { refreshLocation(this, ubicacion, ctx) }
    try {
        while (isActive) {
            // Reset on every pass so any failure retries after 5 s.
            var intervalo = 5
            try {
                // Snapshot the location because the background refresher may reassign it during
                // the request.
                val ub = ubicacion.element
                val resp = withContext(Dispatchers.IO) { fetchCajaVivo(api, cajaId, ub) }
                if (resp.ok == true) {
                    datos(resp)
                    fallo(Fallo.NINGUNO)
                    // The server pace is clamped, so cada_ping 1 waits 3 s, 120 waits 60 s, and
                    // null waits 5 s.
                    intervalo = (resp.cada_ping ?: 5).coerceIn(3, 60)
                } else {
                    fallo(Fallo.SERVIDOR); codigoHttp(0)
                }
            } catch (e: CancellationException) {
                // This catch must stay ahead of the Throwable catch, or cancelling the scope would
                // be recorded as a server fault and the loop would keep running.
                throw e
            } catch (e: IOException) {
                fallo(Fallo.RED); redCaida(!hayRed(ctx))
            } catch (e: HttpException) {
                fallo(Fallo.SERVIDOR); codigoHttp(e.code())
            } catch (e: Throwable) {
                fallo(Fallo.SERVIDOR); codigoHttp(0)
            }
            // Cleared after the first attempt, whether it succeeded or failed.
            primera()
            delay(intervalo * 1000L)
        }
    } finally {
        // This runs on every exit, including cancellation, so the location refresher never
        // outlives the loop.
        jobUb.cancel()
    }
}
