/*
 * Fetches radar data and runs actions on a service, all on Dispatchers.IO. The two radar reads go
 * through CacheRepository.readThroughImpl with a Moshi adapter and return a CachedResult.
 * Requesting a removal and recovering equipment call the API at once through sinCola, which turns
 * the response or any exception into a Result with a user-facing message. The otdr method does the
 * same conversion inline, with its own success test and fallback texts.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.OtdrResponse
import com.vellanix.apptecs.data.api.dto.RadarDetalleResponse
import com.vellanix.apptecs.data.api.dto.RadarResponse
import com.vellanix.apptecs.data.api.dto.RadarSolicitarBajaBody
import com.vellanix.apptecs.data.api.dto.RadarSolicitarBajaResponse
import com.vellanix.apptecs.data.api.dto.RecuperarEquipoBody
import com.vellanix.apptecs.data.api.dto.RecuperarEquipoResponse
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

/**
 * Radar (con caché) + acciones sobre un servicio (solicitar baja, recuperar equipo, OTDR).
 */
class RadarRepository(context: Context) {
    /**
     * Keeps the application context so the repository does not hold on to the caller's context.
     */
    private val ctx: Context = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun radar(
        lat: Double,
        lon: Double,
        radioKm: Int = 3,
        estado: String = "recuperacion",
    ): CachedResult<RadarResponse> = withContext(Dispatchers.IO) {
        val adapter = CacheRepository.moshi.adapter(RadarResponse::class.java)
        // The cache key is "radar". The integer radius is sent as a Double, so 3 becomes 3.0.
        cache.readThroughImpl("radar", adapter) { api.radar(lat, lon, radioKm.toDouble(), estado) }
    }

    suspend fun detalle(idServicio: Int): CachedResult<RadarDetalleResponse> = withContext(Dispatchers.IO) {
        val adapter = CacheRepository.moshi.adapter(RadarDetalleResponse::class.java)
        // The id is part of the key, so each service's detail is cached separately; for example,
        // id 12 uses "radar_detalle:12".
        cache.readThroughImpl("radar_detalle:$idServicio", adapter) { api.radarDetalle(idServicio) }
    }

    // ---- Acciones sobre el servicio: requieren red al instante (no van a cola). ----

    suspend fun solicitarBaja(
        body: RadarSolicitarBajaBody,
        idemKey: String,
    ): Result<RadarSolicitarBajaResponse> = withContext(Dispatchers.IO) {
        // Only ok == true counts as success. A false or null ok fails with the server's error
        // text, or with the fixed message when that text is null.
        sinCola(
            bloque = { api.radarSolicitarBaja(body, idemKey) },
            error = { if (it.ok == true) null else it.error ?: "No se pudo solicitar" },
        )
    }

    suspend fun recuperarEquipo(
        body: RecuperarEquipoBody,
        idemKey: String,
    ): Result<RecuperarEquipoResponse> = withContext(Dispatchers.IO) {
        sinCola(
            bloque = { api.recuperarEquipo(body, idemKey) },
            error = { if (it.ok == true) null else it.error ?: "No se pudo registrar" },
        )
    }

    suspend fun otdr(
        caja: Int,
        cable: Int,
        hilo: Int,
        sentido: Int?,
        d: Double?,
        lambda: Int?,
    ): Result<OtdrResponse> = withContext(Dispatchers.IO) {
        try {
            val r = api.otdr(caja, cable, hilo, sentido, d, lambda)
            // A response is also accepted when ok is not true but either eventos or linea is
            // present.
            if (r.ok == true || r.eventos != null || r.linea != null) {
                Result.success(r)
            } else {
                Result.failure(RuntimeException("No se pudo calcular. Intenta de nuevo en un momento."))
            }
        } catch (e: HttpException) {
            // Reads the error body as JSON and takes its "error" field. If reading or parsing
            // fails, or the text is blank, the message names the HTTP code instead, e.g. 503 gives
            // "No se pudo calcular (503)".
            val msg = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
                ?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
                ?.takeIf { it.isNotBlank() } ?: "No se pudo calcular (${e.code()})"
            Result.failure(RuntimeException(msg))
        } catch (e: IOException) {
            Result.failure(RuntimeException("Sin conexión: inténtalo cuando tengas señal"))
        } catch (e: Exception) {
            Result.failure(RuntimeException(e.localizedMessage ?: "No se pudo calcular"))
        }
    }

    /** Ejecuta una llamada sin cola: `error` devuelve null si la respuesta es un éxito o el
     *  mensaje de fallo; los errores de red se traducen a mensajes claros. */
    private suspend fun <T> sinCola(
        bloque: suspend () -> T,
        error: (T) -> String?,
    ): Result<T> = try {
        // The error callback decides the outcome. A null means success; a string such as "No se
        // pudo solicitar" becomes the failure message.
        val r = bloque()
        val s = error(r)
        if (s == null) Result.success(r) else Result.failure(RuntimeException(s))
    } catch (e: HttpException) {
        // Uses the same extraction as otdr, but the fallback is "Error del servidor (code)".
        val msg = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            ?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
            ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${e.code()})"
        Result.failure(RuntimeException(msg))
    } catch (e: IOException) {
        Result.failure(RuntimeException("Sin conexión: inténtalo cuando tengas señal"))
    } catch (e: Exception) {
        // HttpException and IOException are caught first, so only other exceptions reach this
        // catch-all. Its message falls back to a fixed text when localizedMessage is null.
        Result.failure(RuntimeException(e.localizedMessage ?: "No se pudo registrar"))
    }
}
