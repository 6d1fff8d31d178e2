package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleResponse
import com.vellanix.apptecs.data.api.dto.IncidenciaPostResponse
import com.vellanix.apptecs.data.api.dto.IncidenciaResumenDto
import com.vellanix.apptecs.data.api.dto.IncidenciasListaResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import com.vellanix.apptecs.data.sync.PendingRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.HttpException

/**
 * IncidenciasRepository — bandeja de incidencias.
 *
 * Lectura con caché (read-through + último dato bueno, ver CacheRepository/Lectura)
 * y escrituras crear/comentar que se intentan en línea o se guardan para enviarse
 * después (OfflineHelper.tryOrEnqueue).
 *
 * Crear y comentar se envían en multipart con la key "fotos[]" para las fotos.
 */
class IncidenciasRepository(context: Context) {

    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val cache = CacheRepository(ctx)

    /**
     * Bandeja de incidencias con caché. Falla solo si no hay datos ni en red
     * ni en caché.
     */
    suspend fun lista(): Result<Lectura<List<IncidenciaResumenDto>>> =
        withContext(Dispatchers.IO) {
            val r = cache.readThrough<IncidenciasListaResponse>(KEY_LISTA) {
                api.getIncidencias()
            }
            val data = r.data
            if (data != null) {
                // The read counts as cached when it came from cache or when the network failed and
                // last good data was used instead.
                Result.success(Lectura(data.incidencias, r.fromCache || r.error != null, r.fetchedAt))
            } else {
                // Fails only when neither network nor cache produced data; the fetch error is
                // preferred over the generic one.
                Result.failure(r.error ?: RuntimeException("Sin datos"))
            }
        }

    /**
     * Detalle de una incidencia con caché. Ante 403/410 se borra el detalle
     * guardado y se devuelve el error en vez del dato en caché.
     */
    suspend fun detalle(id: Int): Result<Lectura<IncidenciaDetalleResponse>> =
        withContext(Dispatchers.IO) {
            val r = cache.readThrough<IncidenciaDetalleResponse>(keyDetalle(id)) {
                api.getIncidenciaDetalle(id)
            }
            val err = r.error
            // A 403 or 410 means the detail should not be shown even if readThrough fell back to a
            // cached copy, so the stored entry is dropped and the error wins over any data.
            if (err is HttpException && (err.code() == 403 || err.code() == 410)) {
                cache.invalidate(keyDetalle(id))
                return@withContext Result.failure(err)
            }
            val data = r.data
            if (data != null) {
                Result.success(Lectura(data, r.fromCache || r.error != null, r.fetchedAt))
            } else {
                Result.failure(err ?: RuntimeException("Sin datos"))
            }
        }

    /**
     * Comentarios de incidencia pendientes de subir en este aparato, como flujo.
     */
    fun porEnviar(): Flow<List<PorEnviar>> =
        PendingRepository(ctx).observeAll().map { lista ->
            lista.filter { it.kind == "incidencia_comentar" }.mapNotNull { p ->
                runCatching {
                    // A null body parses as an empty object, giving incidencia_id 0, tipo "Nota"
                    // and empty text. Entries whose body is not valid JSON are silently left out
                    // by runCatching.
                    val body = JSONObject(p.bodyJson ?: "{}")
                    // File paths are stored joined by "|"; blank pieces are dropped, so a null or
                    // empty value yields no photos. The last flag is true only when nextAttemptAt
                    // equals Long.MAX_VALUE.
                    PorEnviar(p.id, body.optInt("incidencia_id"),
                        body.optString("tipo", "Nota"), body.optString("texto", ""),
                        (p.filePaths ?: "").split("|").filter { it.isNotBlank() },
                        p.nextAttemptAt == Long.MAX_VALUE)
                }.getOrNull()
            }
        }

    /**
     * Invalida la bandeja (y el detalle si se pasa su id) tras una escritura
     * que llegó al servidor. Key explícita por incidencia (no prefijo).
     */
    suspend fun invalidar(id: Int? = null) = withContext(Dispatchers.IO) {
        cache.invalidate(KEY_LISTA)
        if (id != null) cache.invalidate(keyDetalle(id))
    }

    /**
     * Crear incidencia (multipart). → [IncidenciaPostResponse]; si se encoló,
     * la respuesta viene marcada como encolada.
     */
    suspend fun crear(
        titulo: String,
        severidad: Int,
        descripcion: String,
        fotos: List<File>
    ): Result<IncidenciaPostResponse> = withContext(Dispatchers.IO) {
        // Se guardan copias de las fotos por si hay que encolar el envío.
        val pJson = org.json.JSONObject().put("op", "crear").put("titulo", titulo)
            .put("severidad", severidad).put("descripcion", descripcion)
        // Copies are stashed before the online attempt so a queued entry still has its photos. The
        // live request sends the original files. A file without an extension is stashed as "jpg".
        val saved = fotos.map { OfflineHelper.stashFile(ctx, it, PART_FOTOS, it.extension.ifBlank { "jpg" }) }
        val pFiles = saved.map { it.absolutePath }
        // Returned in place of a server reply when the write is queued; the photo count is the
        // number of files handed in.
        val pFb = IncidenciaPostResponse(true, null, fotos.size,
            "Guardado en tu tel\u00e9fono. Se enviar\u00e1 solo cuando tengas se\u00f1al.", true)
        val res = OfflineHelper.tryOrEnqueue(ctx, "incidencia_crear", pJson.toString(), pFiles, pFb) { trace ->
            api.postIncidenciaCrear(texto("crear"), texto(titulo),
                texto(severidad.toString()), texto(descripcion), fotos.map { parte(it) }, trace)
        }
        // The cache is only cleared when the write reached the server; a queued write leaves the
        // cached list untouched.
        res.onSuccess { if (!it.encolado) invalidar() }
    }

    /**
     * Comentar (multipart) con tipo explícito. → [IncidenciaPostResponse]; si se
     * encoló, la respuesta viene marcada como encolada.
     */
    suspend fun comentar(
        idIncidencia: Int,
        tipo: String,
        texto: String,
        fotos: List<File>
    ): Result<IncidenciaPostResponse> = withContext(Dispatchers.IO) {
        // Se guardan copias de las fotos por si hay que encolar el envío.
        val pJson = org.json.JSONObject().put("op", "comentar").put("incidencia_id", idIncidencia)
            .put("tipo", tipo).put("texto", texto)
        val saved = fotos.map { OfflineHelper.stashFile(ctx, it, PART_FOTOS, it.extension.ifBlank { "jpg" }) }
        val pFiles = saved.map { it.absolutePath }
        val pFb = IncidenciaPostResponse(true, null, fotos.size,
            "Guardado en tu tel\u00e9fono. Se enviar\u00e1 solo cuando tengas se\u00f1al.", true)
        val res = OfflineHelper.tryOrEnqueue(ctx, "incidencia_comentar", pJson.toString(), pFiles, pFb) { trace ->
            api.postIncidenciaComentar(texto("comentar"), texto(idIncidencia.toString()),
                texto(tipo), texto(texto), fotos.map { parte(it) }, trace)
        }
        // Clears both the list and this incidence's detail.
        res.onSuccess { if (!it.encolado) invalidar(idIncidencia) }
    }

    /**
     * Editar un comentario propio (multipart): tipo + texto + fotos a conservar
     * (CSV) + fotos nuevas. Solo en línea, sin cola offline.
     */
    suspend fun editar(
        idIncidencia: Int,
        idComentario: Int,
        tipo: String,
        texto: String,
        fotosConservar: List<String>,
        fotosNuevas: List<File>
    ): Result<IncidenciaPostResponse> = withContext(Dispatchers.IO) {
        // Online only: any exception, including HTTP errors, becomes a failure and nothing is
        // queued. The cache is cleared only on success.
        runCatching {
            api.postIncidenciaEditar(
                texto("editar"),
                texto(idComentario.toString()),
                texto(tipo),
                texto(texto),
                texto(fotosConservar.joinToString(",")),
                fotosNuevas.map { parte(it) }
            )
        }.also { r -> if (r.isSuccess) invalidar(idIncidencia) }
    }

    // ---- helpers multipart ----
    private fun texto(s: String): RequestBody = s.toRequestBody("text/plain".toMediaType())

    private fun parte(f: File): MultipartBody.Part {
        // Only a "png" extension, in any case, is sent as image/png; every other file is labelled
        // image/jpeg.
        val media = if (f.extension.equals("png", true)) "image/png" else "image/jpeg"
        return MultipartBody.Part.createFormData(
            PART_FOTOS, f.name, f.asRequestBody(media.toMediaType())
        )
    }

    companion object {
        /** Key de caché de la bandeja. */
        const val KEY_LISTA = "incidencias:lista"
        /** Nombre de la parte multipart de las fotos. */
        const val PART_FOTOS = "fotos[]"
        /** Key de caché del detalle de una incidencia. */
        fun keyDetalle(id: Int) = "incidencias:detalle:$id"
    }
}
