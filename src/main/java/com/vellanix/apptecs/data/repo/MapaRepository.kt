/*
 * Loads a service's map through a cache and sends NAP changes and fiber routes to the API, all
 * inside suspend functions that switch to the IO dispatcher. fetch reads through CacheRepository
 * under a per-service key and returns the data with a fromCache flag, wrapped in a Result. Each
 * write method builds a JSON string payload next to the typed request body. It passes both, with a
 * placeholder result, to OfflineHelper.tryOrEnqueue, whose lambda makes the real call with the
 * token it is given.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CambiarNapBody
import com.vellanix.apptecs.data.api.dto.GuardarRutaFoBody
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Endpoints del mapa. Las operaciones de escritura (cambio de NAP, guardar
 * ruta) usan tryOrEnqueue → funcionan sin señal.
 */
class MapaRepository(context: Context) {
    /**
     * Keeping the application context means this repository, and the helpers built from it, never
     * hold a reference to an Activity.
     */
    private val ctx = context.applicationContext
    private val api: ApiService = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun fetch(idServicio: Int): Result<MapaFetch> =
        withContext(Dispatchers.IO) {
            // The key embeds the service id, so each service's map is cached separately; the
            // lambda is the network fetch handed to the cache.
            val res = cache.readThroughImpl(
                "mapa:servicio:$idServicio",
                CacheRepository.moshi.adapter(MapaResponse::class.java),
            ) { api.mapaServicio(idServicio) }
            // Data present gives success, even when it came from cache; otherwise failure carries
            // the cache's error or a generic "Sin datos" exception.
            res.data?.let { Result.success(MapaFetch(it, res.fromCache)) }
                ?: Result.failure(res.error ?: RuntimeException("Sin datos"))
        }

    /** cambiar_nap: se encola si no hay señal. */
    suspend fun cambiarNap(idServicio: Int, idReporte: Int, idNapNueva: Int): Result<CambiarNapResult> =
        withContext(Dispatchers.IO) {
            val payload = JSONObject().apply {
                put("id_servicio", idServicio)
                put("id_reporte", idReporte)
                put("id_nap_nueva", idNapNueva)
            }.toString()
            // Offline devolvemos el resultado local inmediato.
            val local = CambiarNapResult(napCodigo = null, mensaje = "Se enviará en cuanto haya señal")
            // The placeholder has a null napCodigo, so callers can tell it apart from a confirmed
            // server answer.
            OfflineHelper.tryOrEnqueue(ctx, "cambiar_nap", payload, optimisticValue = local) { token ->
                val r = api.cambiarNap(CambiarNapBody(idServicio, idReporte, idNapNueva), token)
                CambiarNapResult(napCodigo = r.nap_nueva_codigo)
            }
        }

    /** guardar_ruta_fo → guarda la ruta con sus puntos intermedios. */
    suspend fun guardarRuta(
        idServicio: Int,
        idReporte: Int,
        idNap: Int,
        intermedios: List<DoubleArray> // [lat, lon]
    ): Result<RutaResult> = withContext(Dispatchers.IO) {
        // El backend espera [lon, lat]: convertimos al guardar.
        val ptsOrs = intermedios.map { listOf(it[1], it[0]) }
        // For example, [-12.05, -77.04] becomes [-77.04, -12.05]. An empty list yields an empty
        // "intermedios" array.
        val payload = JSONObject().apply {
            put("id_servicio", idServicio)
            put("id_reporte", idReporte)
            put("id_nap", idNap)
            val arr = JSONArray()
            ptsOrs.forEach { lonLat -> arr.put(JSONArray().put(lonLat[0]).put(lonLat[1])) }
            put("intermedios", arr)
        }.toString()
        val local = RutaResult(
            accion = null,
            longitudM = null,
            puntos = null,
            mensaje = "Se enviará en cuanto haya señal",
        )
        // Same pattern as cambiarNap; the placeholder leaves accion, longitudM and puntos null.
        OfflineHelper.tryOrEnqueue(ctx, "guardar_ruta_fo", payload, optimisticValue = local) { token ->
            val r = api.guardarRutaFo(GuardarRutaFoBody(idServicio, idReporte, idNap, ptsOrs), token)
            RutaResult(accion = r.accion, longitudM = r.longitud_m, puntos = r.puntos)
        }
    }
}
