package com.vellanix.apptecs.data.repo

import android.content.Context

import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.DiagConfigResponse
import com.vellanix.apptecs.data.api.dto.DiagDetectResponse
import com.vellanix.apptecs.data.api.dto.DiagnosticoResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.DiagConfigStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Wrapper sobre [ApiService] para las llamadas de diagnóstico. Cada llamada
 * corre en [Dispatchers.IO] y expone los fallos como [Result].
 */
class DiagRepository(context: Context) {
    /**
     * Holding the application context rather than the caller's lets this repository outlive an
     * Activity without keeping it alive.
     */
    private val ctx = context.applicationContext
    val api: ApiService = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun myIp(): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // Trim strips surrounding whitespace or a trailing newline from the plain-text body;
            // an empty body yields an empty string, not a failure.
            api.getMyIp().string().trim()
        }
    }

    /**
     * Carga la config de diagnóstico vía cache read-through y la publica en
     * [DiagConfigStore]. Si la carga falla o tarda más de 3 s, se usa la
     * config por defecto.
     */
    suspend fun cargarConfig(): DiagConfig = withContext(Dispatchers.IO) {
        // Null here means a timeout, a thrown error, or missing data/config in the response; every
        // case falls back to the default DiagConfig().
        val cfg = withTimeoutOrNull(3_000L) {
            runCatching {
                cache.readThroughImpl(
                    "diag:config",
                    CacheRepository.moshi.adapter(DiagConfigResponse::class.java),
                    { api.getDiagConfig() }
                )
            }.getOrNull()?.data?.config?.toConfig()
        } ?: DiagConfig()
        // Published even when it is the default.
        DiagConfigStore.setCurrent(cfg)
        cfg
    }

    suspend fun detectByIp(ip: String): Result<DiagDetectResponse> =
        withContext(Dispatchers.IO) { runCatching { api.diagDetectIp(ip) } }

    suspend fun detectByNoServicio(noServicio: String): Result<DiagDetectResponse> =
        withContext(Dispatchers.IO) { runCatching { api.diagDetectServicio(noServicio) } }

    suspend fun tier2(idServicio: Int): Result<DiagnosticoResponse> =
        withContext(Dispatchers.IO) { runCatching { api.diagnosticoFull(idServicio) } }
}
