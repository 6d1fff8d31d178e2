/*
 * Serves a technician's profile data: cached reads for cash box, phone, vehicle, resources, kit
 * and day, offline-tolerant writes for the phone and cut requests, and a PDF download. Each read
 * calls CacheRepository.readThroughImpl with its own "perfil:" key, a Moshi adapter for the
 * response type and the matching API call, then turns the read result into a Result. Writes build
 * a JSON body and pass it to OfflineHelper.tryOrEnqueue with an optimistic value and a lambda that
 * makes the live call with a key. All work runs on Dispatchers.IO and shares one ApiService.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.MiCajaResponse
import com.vellanix.apptecs.data.api.dto.MiDiaResponse
import com.vellanix.apptecs.data.api.dto.MiKitResponse
import com.vellanix.apptecs.data.api.dto.MisRecursosResponse
import com.vellanix.apptecs.data.api.dto.SolicitarCorteBody
import com.vellanix.apptecs.data.api.dto.SolicitarCorteResponse
import com.vellanix.apptecs.data.api.dto.TelefonoBody
import com.vellanix.apptecs.data.api.dto.TelefonoResponse
import com.vellanix.apptecs.data.api.dto.VehiculoResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Datos de Mi perfil: caja, teléfono del técnico, vehículo, recursos, kit de
 * herramientas, día y acta PDF. Las lecturas pasan por la caché local.
 */
class PerfilRepository(context: Context) {

    /**
     * The application context is kept instead of the passed one, and it is reused for the token
     * store, the cache, the offline queue and the cache directory.
     */
    private val ctx = context.applicationContext
    private val api: ApiService = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun caja(): Result<MiCajaResponse> = withContext(Dispatchers.IO) {
        // The key must be different for each read, so one response type never reads another's
        // stored entry.
        val r = cache.readThroughImpl("perfil:caja", CacheRepository.moshi.adapter(MiCajaResponse::class.java)) { api.miCaja() }
        val data = r.data
        // With no data, the error carried by the read result is returned, or a generic "Sin datos"
        // exception when that error is null.
        if (data != null) Result.success(data) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    suspend fun telefono(): Result<String?> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl("perfil:telefono", CacheRepository.moshi.adapter(TelefonoResponse::class.java)) { api.miTelefono() }
        val data = r.data
        // Only the telefono field is returned, so a response whose telefono is null still succeeds
        // with null.
        if (data != null) Result.success(data.telefono) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    /**
     * Actualiza el teléfono en el servidor; si no hay red, la acción se
     * encola y se devuelve el valor local.
     */
    suspend fun actualizarTelefono(tel: String): Result<String?> = withContext(Dispatchers.IO) {
        // The body is built as a JSON string so it can be stored in the queue, while the live call
        // sends the same value as a typed TelefonoBody.
        val payload = org.json.JSONObject().put("telefono", tel).toString()
        // OfflineHelper supplies the key given to the lambda, and the call forwards it as the
        // API's second argument.
        OfflineHelper.tryOrEnqueue(
            ctx = ctx,
            kind = "actualizar_telefono",
            bodyJson = payload,
            optimisticValue = tel,
        ) { key -> api.actualizarTelefono(TelefonoBody(tel), key).telefono }
    }

    suspend fun vehiculo(): Result<VehiculoResponse> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl("perfil:vehiculo", CacheRepository.moshi.adapter(VehiculoResponse::class.java)) { api.vehiculo() }
        val data = r.data
        if (data != null) Result.success(data) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    suspend fun misRecursos(): Result<MisRecursosResponse> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl("perfil:recursos", CacheRepository.moshi.adapter(MisRecursosResponse::class.java)) { api.misRecursos() }
        val data = r.data
        if (data != null) Result.success(data) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    suspend fun miKit(): Result<MiKitResponse> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl("perfil:kit", CacheRepository.moshi.adapter(MiKitResponse::class.java)) { api.miKit() }
        val data = r.data
        if (data != null) Result.success(data) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    suspend fun miDia(): Result<MiDiaResponse> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl("perfil:dia", CacheRepository.moshi.adapter(MiDiaResponse::class.java)) { api.miDia() }
        val data = r.data
        if (data != null) Result.success(data) else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    /**
     * El técnico solicita un corte. Si no hay red, la acción se encola y se
     * devuelve una respuesta local correcta.
     */
    suspend fun solicitarCorte(observaciones: String?): Result<SolicitarCorteResponse> =
        withContext(Dispatchers.IO) {
            val payload = org.json.JSONObject().apply {
                // Null or blank observations are left out of the queued body, and the same filter
                // is used for the live body. For example, "   " sends no observations either way.
                observaciones?.takeIf { it.isNotBlank() }?.let { put("observaciones", it) }
            }.toString()
            // While offline, the caller gets a response built with true as its first argument and
            // null for every other field.
            OfflineHelper.tryOrEnqueue(
                ctx = ctx,
                kind = "solicitar_corte",
                bodyJson = payload,
                optimisticValue = SolicitarCorteResponse(true, null, null, null, null),
            ) { key -> api.solicitarCorte(SolicitarCorteBody(observaciones?.takeIf { it.isNotBlank() }), key) }
        }

    /**
     * Descarga el acta de entrega de herramienta a un archivo en la caché
     * de la app.
     */
    suspend fun actaPdf(idActa: Int): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(ctx.cacheDir, "actas").apply { mkdirs() }
            // The name depends only on the id, so a new download of id 42 overwrites
            // actas/acta_herramienta_42.pdf.
            val file = File(dir, "acta_herramienta_$idActa.pdf")
            // Both streams are closed by use, and any exception from the request or the copy
            // becomes a failed Result through runCatching.
            api.actaPdf(idActa).use { body ->
                file.outputStream().use { out -> body.byteStream().copyTo(out) }
            }
            // Si el archivo guardado es muy chico, no es un PDF válido.
            if (file.length() < 1000L) {
                // The short file is removed, so an 800-byte response leaves nothing behind in the
                // cache directory.
                file.delete()
                throw RuntimeException("El PDF no está disponible")
            }
            // Success is returned only for files of at least 1000 bytes.
            file
        }
    }
}
