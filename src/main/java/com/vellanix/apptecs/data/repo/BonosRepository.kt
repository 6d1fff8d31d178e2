/*
 * Wraps the weekly bonus API for a technician and runs every call on the IO dispatcher. The two
 * reads go through CacheRepository.readThroughImpl, which gets a Moshi adapter for the response
 * type and a block that calls the API. The appeal builds a multipart request and wraps it in
 * runCatching. All three share one ApiService built from a TokenStore over the application
 * context.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.ApelarBonoResponse
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.MisNumerosResponse
import com.vellanix.apptecs.data.auth.TokenStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Repositorio de Bonos semanales ("Mi Bono"). */
class BonosRepository(context: Context) {

    private val ctx = context.applicationContext
    val api: ApiService = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    /**
     * Bono de una semana ([fecha] nula = semana actual), leído a través del cache.
     */
    suspend fun semana(fecha: String?): Result<MisBonosResponse> = withContext(Dispatchers.IO) {
        // Each date gets its own cache key, so weeks are cached separately; a null date maps to
        // "bonos:actual".
        val key = "bonos:" + (fecha ?: "actual")
        val r = cache.readThroughImpl(key, CacheRepository.moshi.adapter(MisBonosResponse::class.java)) {
            api.misBonos(fecha)
        }
        // Data wins even if an error is also present; with neither, the result is a generic
        // RuntimeException failure.
        r.data?.let { Result.success(it) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    /**
     * Números del técnico, leídos a través del cache.
     */
    suspend fun misNumeros(): CachedResult<MisNumerosResponse> = withContext(Dispatchers.IO) {
        // Unlike semana, this returns the CachedResult as is, so callers handle data and error
        // themselves.
        cache.readThroughImpl("mis_numeros", CacheRepository.moshi.adapter(MisNumerosResponse::class.java)) {
            api.misNumeros()
        }
    }

    /**
     * Apela un bono del técnico.
     * [tipo]: garantia por defecto; se envían a lo sumo 3 fotos.
     */
    suspend fun apelar(
        idReporte: Int,
        motivo: String,
        explicacion: String,
        fotos: List<File>,
        tipo: String = "garantia",
    ): Result<ApelarBonoResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // Photos past the first three are dropped; for example, five files send only the first
            // three, in list order.
            val parts = fotos.take(3).map { f ->
                val mime = if (f.extension.equals("png", true)) "image/png" else "image/jpeg"
                // The extension check ignores case, so "PNG" is sent as image/png; any other
                // extension, or none, goes as image/jpeg. Every part uses the field name fotos[].
                MultipartBody.Part.createFormData("fotos[]", f.name, f.asRequestBody(mime.toMediaType()))
            }
            // Any exception from building the parts or making the request becomes a failed Result
            // instead of propagating.
            api.apelarBono(
                action = "apelar".texto(),
                idReporte = idReporte.toString().texto(),
                motivo = motivo.texto(),
                explicacion = explicacion.texto(),
                fotos = parts,
                tipo = tipo.texto(),
            )
        }
    }

    /**
     * Turns a plain string into a text/plain form field for the multipart call.
     */
    fun String.texto(): RequestBody = toRequestBody("text/plain".toMediaType())
}
