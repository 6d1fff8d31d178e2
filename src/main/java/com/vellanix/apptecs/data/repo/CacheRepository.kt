/*
 * Fetches data fresh and stores each success as timestamped JSON under a string key, falling back
 * to that stored copy when the fetch throws. readThrough picks an adapter and delegates to
 * readThroughImpl, while readCached, invalidate and pruneOldCaches work on the same stored rows.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.CacheDao
import com.vellanix.apptecs.data.local.CacheEntity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException

class CacheRepository(context: Context) {
    @PublishedApi
    internal val dao: CacheDao = AppDatabase.get(context).cache()

    /**
     * Without an explicit adapter, T's class is resolved through the shared Moshi instance.
     */
    suspend inline fun <reified T> readThrough(
        key: String,
        adapter: JsonAdapter<T> = moshi.adapter(T::class.java),
        noinline fetch: suspend () -> T,
    ): CachedResult<T> = readThroughImpl(key, adapter, fetch)

    /**
     * PublishedApi lets the public inline readThrough call this internal function from the
     * caller's code.
     */
    @PublishedApi
    internal suspend fun <T> readThroughImpl(
        key: String,
        adapter: JsonAdapter<T>,
        fetch: suspend () -> T,
    ): CachedResult<T> {
        return try {
            val fresh = fetch()
            // A failed encode or write is swallowed, so the fresh value is still returned.
            runCatching {
                adapter.toJson(fresh)?.let { json ->
                    dao.put(CacheEntity(key, json, System.currentTimeMillis()))
                }
            }
            CachedResult(fresh, fromCache = false, fetchedAt = System.currentTimeMillis(), error = null)
        } catch (e: IOException) {
            val entity = dao.get(key)
            // An absent or unreadable entry gives null, which leads to the empty result carrying
            // the IOException.
            val cached = entity?.json?.let { runCatching { adapter.fromJson(it) }.getOrNull() }
            if (cached != null) {
                CachedResult(cached, fromCache = true, fetchedAt = entity?.fetchedAt, error = null)
            } else {
                CachedResult(data = null, fromCache = true, fetchedAt = null, error = e)
            }
        } catch (e: Throwable) {
            // Andere Fehler: wir liefern trotzdem den Cache, falls vorhanden
            val entity = dao.get(key)
            val cached = entity?.json?.let { runCatching { adapter.fromJson(it) }.getOrNull() }
            if (cached != null) {
                // Here the stale value comes back together with the error, unlike in the
                // IOException branch.
                CachedResult(cached, fromCache = true, fetchedAt = entity?.fetchedAt, error = e)
            } else {
                CachedResult(data = null, fromCache = false, fetchedAt = null, error = e)
            }
        }
    }

    suspend fun <T> readCached(
        key: String,
        adapter: JsonAdapter<T>,
    ): T? {
        // Returns null for a missing row, null JSON or a decode failure.
        val json = dao.get(key)?.json ?: return null
        return runCatching { adapter.fromJson(json) }.getOrNull()
    }

    suspend fun invalidate(key: String) {
        dao.delete(key)
    }

    suspend fun pruneOldCaches() {
        // This is 7 days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, and the cutoff is
        // now minus that.
        val seven = 7L * 24 * 60 * 60 * 1000
        dao.deleteOlderThan(System.currentTimeMillis() - seven)
    }

    companion object {
        val moshi: Moshi = Moshi.Builder().build()
    }
}
