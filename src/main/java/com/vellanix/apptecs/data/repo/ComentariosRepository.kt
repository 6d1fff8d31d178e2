/*
 * Loads and posts comments, closed reports and signatures for a report. Reads go through
 * CacheRepository.readThrough under string keys, and its data or error becomes a Result, with a
 * "Sin datos" failure when both are null. Writes copy the file with OfflineHelper.stashFile and
 * build a JSON payload and file path list. They then hand OfflineHelper.tryOrEnqueue a lambda that
 * gets a key, passes it to the API call, and deletes the stashed copy once that call returns.
 * Every public method runs on Dispatchers.IO.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.ComentariosResponse
import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto
import com.vellanix.apptecs.data.api.dto.ReportesCerradosResponse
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

class ComentariosRepository(context: Context) {
    /**
     * The application context is kept instead of the given one, so this repository does not hold
     * on to an Activity.
     */
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    suspend fun list(idReporte: Int): Result<List<ComentarioDto>> = withContext(Dispatchers.IO) {
        val key = "comentarios:$idReporte"
        // Shares the cache key with listWithFirma, so both read the same cached response for a
        // report.
        val r = cache.readThrough(key) { api.getComentarios(idReporte) }
        r.data?.let { Result.success(it.comentarios) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    /** Versión que devuelve comentarios + info de la firma del reporte. */
    suspend fun listWithFirma(idReporte: Int): Result<Pair<List<ComentarioDto>, String?>> = withContext(Dispatchers.IO) {
        val key = "comentarios:$idReporte"
        val r = cache.readThrough(key) { api.getComentarios(idReporte) }
        // The firma value is passed through as is and may be null.
        r.data?.let { Result.success(it.comentarios to it.firma) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    /** Lista los reportes cerrados del servicio. */
    suspend fun reportesCerrados(idServicio: Int, idReporteActual: Int): Result<List<ReporteCerradoDto>> = withContext(Dispatchers.IO) {
        // La caché se guarda solo por servicio.
        val key = "reportes_cerrados:$idServicio"
        val r = cache.readThrough(key) {
            api.reportesCerradosServicio(idServicio, idReporteActual)
        }
        // The cached list is returned whatever idReporteActual is on later calls for the same
        // service.
        r.data?.let { Result.success(it.cerrados) }
            ?: Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    suspend fun uploadFirma(idReporte: Int, file: File): Result<String?> = withContext(Dispatchers.IO) {
        // The upload works from a stashed copy, whose path goes into the payload's file list.
        val stash = OfflineHelper.stashFile(ctx, file, partName = "firma", ext = "png")
        val payload = JSONObject().put("id_reporte", idReporte).toString()
        val files = listOf(stash.absolutePath)
        OfflineHelper.tryOrEnqueue<String?>(
            ctx, "firma", payload, files, null
        ) { key ->
            val idBody = idReporte.toString().toRequestBody("text/plain".toMediaType())
            val part = MultipartBody.Part.createFormData(
                "firma", stash.name, stash.asRequestBody("image/png".toMediaType())
            )
            val url = api.postFirma(idBody, part, key).url
            // Deletion runs only after postFirma returns; if the call throws, this line is skipped
            // and the stashed copy stays on disk.
            stash.delete()
            url
        }
    }

    suspend fun add(idReporte: Int, texto: String, foto: File?): Result<Int> = withContext(Dispatchers.IO) {
        // A missing or zero-length photo gives no stash, so files is empty and no photo part is
        // sent.
        val stash = if (foto != null && foto.exists() && foto.length() > 0) {
            OfflineHelper.stashFile(ctx, foto, partName = "foto", ext = "jpg")
        } else null
        val payload = JSONObject()
            .put("id_reporte", idReporte)
            .put("comentario", texto)
            .toString()
        val files = listOfNotNull(stash?.absolutePath)
        OfflineHelper.tryOrEnqueue<Int>(
            ctx, "comentario", payload, files, 0
        ) { key ->
            val textPlain = "text/plain".toMediaType()
            val part = stash?.let {
                MultipartBody.Part.createFormData("foto", it.name, it.asRequestBody("image/jpeg".toMediaType()))
            }
            val res = api.postComentario(
                idReporte.toString().toRequestBody(textPlain),
                texto.toRequestBody(textPlain),
                part,
                key
            )
            stash?.delete()
            // A null id_comentario becomes 0, the same value given to tryOrEnqueue as the
            // fallback.
            res.id_comentario ?: 0
        }
    }
}
