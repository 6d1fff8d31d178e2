package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.EvidenciaResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File

/**
 * Evidencia del checklist post-servicio: lectura cacheada del checklist y subida de
 * fotos, con respaldo en la cola offline cuando no se puede subir directo.
 */
class EvidenciaRepository(context: Context) {
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    /** Lectura cacheada del checklist, sin el flag de origen. */
    suspend fun checklist(idReporte: Int): Result<EvidenciaResponse> =
        checklistConOrigen(idReporte).map { it.first }

    /** Checklist junto con el flag de origen (true si vino de la caché). */
    suspend fun checklistConOrigen(idReporte: Int): Result<Pair<EvidenciaResponse, Boolean>> =
        withContext(Dispatchers.IO) {
            // The cache key is per report. A result with neither data nor error becomes a "Sin
            // datos" failure.
            cache.readThrough(
                "evidencias:$idReporte") { api.getEvidencia(idReporte) }.let { r ->
                r.data?.let { Result.success(it to r.fromCache) }
                    ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
            }
        }

    /**
     * Sube la foto del [campo] del checklist.
     * Con [directoACola]=true va directo a la cola SIN un intento previo de red;
     * si no, se intenta subir y [OfflineHelper.tryOrEnqueue] la encola si falla.
     */
    suspend fun uploadFoto(
        idReporte: Int,
        campo: String,
        file: File,
        gps: FotoGps? = null,
        directoACola: Boolean = false,
    ): Result<SubidaFoto> = withContext(Dispatchers.IO) {
        // Both the queue entry and the upload use the stashed file's path, never the original
        // file.
        val stashed = OfflineHelper.stashFile(ctx, file, "foto", "jpg")
        // Partes GPS opcionales: van en los metadatos de la cola y en la subida.
        val extras = gps?.partes() ?: emptyMap<String, String>()
        // The metadata is built before branching so both queue paths carry the same keys. GPS
        // extras are merged flat, so an extra named "id_reporte" or "campo" would overwrite those
        // values.
        val meta = JSONObject().apply {
            put("id_reporte", idReporte); put("campo", campo)
            extras.forEach { (k, v) -> put(k, v) }
        }.toString()

        if (directoACola) {
            OfflineHelper.encolarDirecto(ctx, "evidencia", meta, listOf(stashed.absolutePath))
            // A queued photo has no URL yet, so callers must handle a null URL whenever encolada
            // is true.
            return@withContext Result.success(SubidaFoto(null, enCola = true))
        }
        OfflineHelper.tryOrEnqueue(
            ctx = ctx,
            kind = "evidencia",
            bodyJson = meta,
            filePaths = listOf(stashed.absolutePath),
            SubidaFoto(null, enCola = true),
        ) { clave ->
            val c = "text/plain".toMediaType()
            val mp = MultipartBody.Part.createFormData(
                "foto", stashed.name, stashed.asRequestBody("image/jpeg".toMediaType()),
            )
            val r = api.postEvidencia(
                idReporte.toString().toRequestBody(c),
                campo.toRequestBody(c),
                mp,
                clave,
                lat = extras["lat"]?.toRequestBody(c),
                lon = extras["lon"]?.toRequestBody(c),
                precisionM = extras["precision_m"]?.toRequestBody(c),
                gpsTs = extras["gps_ts"]?.toRequestBody(c),
                origen = extras["origen"]?.toRequestBody(c),
                gpsSimulado = extras["gps_simulado"]?.toRequestBody(c),
                gpsPrevio = extras["gps_previo"]?.toRequestBody(c),
                gpsPrevioS = extras["gps_previo_s"]?.toRequestBody(c),
            )
            val url = r.foto
            // Deletion happens only after postEvidencia returns. If the upload throws, the stashed
            // file stays on disk for the queued entry, which refers to it by path.
            stashed.delete() // copia ya subida: no hace falta conservarla
            SubidaFoto(url, enCola = false)
        }
    }
}
