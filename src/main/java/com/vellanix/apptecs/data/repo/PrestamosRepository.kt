/*
 * Fetches the technician's loans on the IO dispatcher through the cache read-through, then unwraps
 * the response to its list.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.PrestamoDto
import com.vellanix.apptecs.data.api.dto.PrestamosResponse
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrestamosRepository(context: Context) {
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    /** Préstamos del técnico, con caché. */
    suspend fun list(): Result<List<PrestamoDto>> = withContext(Dispatchers.IO) {
        // The key string holds no id, so it is the same on every call.
        val r = cache.readThroughImpl(
            "prestamos:tecnico",
            CacheRepository.moshi.adapter(PrestamosResponse::class.java),
            { api.misPrestamos() },
        )
        // With no data, the failure carries the recorded error, or a "Sin datos" RuntimeException
        // when none was recorded.
        r.data?.let { Result.success(it.prestamos) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }
}
