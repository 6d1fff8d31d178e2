/*
 * Loads the steps of one report on the IO dispatcher through the cache read-through, keyed by
 * report id, and returns them paired with whether they came from the cache.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.PasosResponse
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasosRepository(context: Context) {
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun pasos(idReporte: Int): Result<Pair<PasosResponse, Boolean>> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl(
            "pasos:$idReporte",
            CacheRepository.moshi.adapter(PasosResponse::class.java),
            { api.pasos(idReporte) },
        )
        // Any non-null payload counts as success even if an error was also recorded; the Boolean
        // is r.fromCache.
        r.data?.let { Result.success(it to r.fromCache) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }
}
