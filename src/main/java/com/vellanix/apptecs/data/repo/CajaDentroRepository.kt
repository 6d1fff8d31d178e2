/*
 * Fetches a box's contents from the API and keeps the last good response as JSON in the local
 * cache, keyed by clave(id). actualizar tries the network first. On any failure other than
 * cancellation it falls back to guardado's cached copy, flagged sinConexion. If no usable copy
 * exists, it rethrows the original error.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.CajaDentroResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.CacheEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CajaDentroRepository(context: Context) {

    private val ctx = context.applicationContext

    private val dao = AppDatabase.get(ctx).cache()

    private val adapter by lazy { CacheRepository.moshi.adapter(CajaDentroResponse::class.java) }

    data class Copia(
        val resp: CajaDentroResponse,
        val guardadoMs: Long,
        val sinConexion: Boolean
    )

    suspend fun guardado(id: Int): Copia? = withContext(Dispatchers.IO) {
        /**
         * A missing row and a DAO error both yield null.
         */
        val row = runCatching { dao.get(clave(id)) }.getOrNull() ?: return@withContext null
        val res = runCatching { adapter.fromJson(row.json) }.getOrNull() ?: return@withContext null
        /**
         * A cached entry without caja counts as absent, the same check actualizar applies before
         * it caches.
         */
        if (res.caja != null) Copia(res, row.fetchedAt, false) else null
    }

    suspend fun actualizar(id: Int): Copia = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.service(TokenStore(ctx)).cajaDentro(id)
            // ok must be exactly true, so null counts as a failure.
            if (res.ok != true || res.caja == null) {
                throw RuntimeException(res.error ?: "Respuesta sin datos")
            }
            val ahora = System.currentTimeMillis()
            // A failure while caching does not prevent returning the fresh response
            runCatching {
                adapter.toJson(res)?.let { dao.put(CacheEntity(clave(id), it, ahora)) }
            }
            Copia(res, ahora, false)
        } catch (ce: CancellationException) {
            // Rethrown so that coroutine cancellation does not fall into the offline fallback
            // below.
            throw ce
        } catch (e: Throwable) {
            // Fall back to the cached copy, marked as offline
            val g = guardado(id) ?: throw e
            g.copy(sinConexion = true)
        }
    }

    companion object {
        fun clave(id: Int): String = "caja_dentro:$id"
    }
}
