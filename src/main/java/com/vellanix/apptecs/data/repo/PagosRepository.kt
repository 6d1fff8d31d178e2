/*
 * Fetches a service's payments and the pending Clip payments through a read-through cache, and
 * applies a Clip payment to a service through an offline-aware helper. Each read builds a Moshi
 * adapter for its response type. It then hands CacheRepository a key and the API call. Finally it
 * turns the returned data or error into a Kotlin Result. All work runs on the IO dispatcher.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.AplicarClipBody
import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.data.api.dto.PagoServicioDto
import com.vellanix.apptecs.data.api.dto.PagosClipResponse
import com.vellanix.apptecs.data.api.dto.PagosServicioResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Repositorio de pagos con cache y aplicación de pago con encolado offline.
 */
class PagosRepository(context: Context) {
    /**
     * Keeps the application context, which the token store, the cache and the offline helper all
     * receive.
     */
    private val ctx = context.applicationContext
    private val api: ApiService = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    /** Últimos pagos de un servicio (con cache). */
    suspend fun ultimos(idServicio: Int): Result<List<PagoServicioDto>> =
        withContext(Dispatchers.IO) {
            // The key is per service, so id 42 gives "pagos:42" and each service's list is cached
            // separately.
            val key = "pagos:$idServicio"
            val adapter = CacheRepository.moshi.adapter(PagosServicioResponse::class.java)
            val res = cache.readThroughImpl(key, adapter) {
                api.pagosServicio(idServicio)
            }
            // With no data, the cache's error is returned, or a RuntimeException if it supplied
            // none.
            res.data?.let { Result.success(it.pagos) }
                ?: Result.failure(res.error ?: RuntimeException("Sin datos"))
        }

    /** Pagos Clip pendientes de aplicar (con cache). */
    suspend fun clipsPendientes(): Result<List<PagoClipDto>> = withContext(Dispatchers.IO) {
        val adapter = CacheRepository.moshi.adapter(PagosClipResponse::class.java)
        // This key holds no id, so every call shares one cached list.
        val res = cache.readThroughImpl("pagos_clip:tecnico", adapter) {
            api.pagosClip()
        }
        res.data?.let { Result.success(it.items) }
            ?: Result.failure(res.error ?: RuntimeException("Sin datos"))
    }

    /**
     * Aplicar un pago. Sin conexión encola y devuelve id_pago=0.
     * Devuelve el id_pago creado (0 si quedó pendiente offline).
     */
    suspend fun aplicarClip(idClip: Int, idServicio: Int, origen: String? = null): Result<Int> =
        withContext(Dispatchers.IO) {
            // This JSON is what the helper receives for queuing, and origen is added only when
            // non-null, matching the body sent on the live call.
            val json = JSONObject().put("id_clip", idClip).put("id_servicio", idServicio)
            if (origen != null) json.put("origen", origen)
            // A null id_pago from the server also yields 0, so a 0 result alone does not show
            // whether the request was queued.
            OfflineHelper.tryOrEnqueue(
                ctx,
                "aplicar_clip",
                json.toString(),
                optimisticValue = 0,
            ) { token -> api.aplicarClip(AplicarClipBody(idClip, idServicio, origen), token).id_pago ?: 0 }
        }
}
