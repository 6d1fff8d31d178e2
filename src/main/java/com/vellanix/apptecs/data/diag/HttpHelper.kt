/*
 * Sends a HEAD request on Dispatchers.IO and times it from before the connection opens until the
 * response code is read or the request fails.
 */
package com.vellanix.apptecs.data.diag

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sonda HTTP: una petición HEAD con su código y el tiempo que tardó. */
object HttpHelper {
    suspend fun head(url: String, timeoutMs: Int = 5000): HttpResult = withContext(Dispatchers.IO) {
        val t0 = System.currentTimeMillis()
        runCatching {
            val c = URL(url).openConnection() as HttpURLConnection
            c.requestMethod = "HEAD"
            c.connectTimeout = timeoutMs
            c.readTimeout = timeoutMs
            try { c.responseCode } finally { c.disconnect() }
        }.fold(
            { code -> HttpResult(url, code, System.currentTimeMillis() - t0, code in 200..399) },
            { e -> HttpResult(url, null, System.currentTimeMillis() - t0, false, e.localizedMessage ?: "error") },
        )
    }
}
