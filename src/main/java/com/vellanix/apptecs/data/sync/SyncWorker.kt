package com.vellanix.apptecs.data.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.PendingActionEntity
import com.vellanix.apptecs.data.repo.NotificacionesRepository
import com.vellanix.apptecs.data.repo.ReportesRepository
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Procesa la cola de pending_actions cuando hay red.
 * - Manda header X-Idempotency-Key con la clave persistida en Room.
 * - Backoff exponencial: 30s, 1m, 2m, 5m, 10m, 30m, 1h, 2h, 6h y luego 24h.
 *
 * Clasificación de respuesta (ColaMapa.decidir):
 *   - listo → invalida cache, borra fila + archivos.
 *   - permanente → marca fail PERMANENTE (próximo intento en Long.MAX_VALUE)
 *     para que el usuario la revise.
 *   - reintentar_sesion → backoff sin pedir retry al WorkManager.
 *   - reintentar (o sin red) → backoff y retry.
 */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val dao = AppDatabase.get(context).pendingActions()
    private val cache = AppDatabase.get(context).cache()
    private val tokenStore = TokenStore(context)
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    override suspend fun doWork(): Result {
        val items = dao.ready(System.currentTimeMillis())
        // With an empty queue the worker ends without touching the network.
        if (items.isEmpty()) return Result.success()
        var anyFail = false
        for (item in items) {
            // Retired kinds are dropped before execute(), so no request is built for them and
            // endpointFor() never sees them.
            if (item.kind in PendingKind.RETIRED) {
                // Fila de un kind retirado: se descarta, limpiando sus
                // archivos adjuntos.
                Log.w("SyncWorker", "Descartando pending #${item.id}: kind retirado '${item.kind}'")
                cleanupFiles(item)
                dao.delete(item.id)
                continue
            }
            try {
                val resp = execute(item)
                val code = resp.code
                // Server error text is kept only for 4xx. Other codes, or an unreadable body, fall
                // back to "HTTP <code>" in the PERMANENTE branch.
                val errMessage: String? = if (code in 400..499) {
                    runCatching {
                        // The body is peeked before close() because it can no longer be read
                        // afterwards. Only the first 8192 bytes are parsed. "error" wins over
                        // "msg", and a body that isn't JSON gives null.
                        val raw = resp.peekBody(8192).string()
                        org.json.JSONObject(raw).let { it.optString("error", "").ifBlank { it.optString("msg", "") } }
                    }.getOrNull()?.takeIf { it.isNotBlank() }
                } else null
                resp.close()

                when (ColaMapa.decidir(code)) {
                    ColaMapa.Decision.LISTO -> {
                        // Cache invalidation runs before the row is deleted. It swallows its own
                        // errors, so a cache problem cannot throw into the catch and send an
                        // action that already succeeded back into backoff.
                        invalidateCacheFor(item)
                        cleanupFiles(item)
                        dao.delete(item.id)
                        // Las telemetrías de antena no generan notificación.
                        if (item.kind != "antena_evento" &&
                            item.kind != "antena_survey") {
                            notifySuccess(item)
                        }
                        // Avisa a la UI que se envió una acción de este kind.
                        SyncEvents.emitDrained(item.kind)
                    }
                    ColaMapa.Decision.PERMANENTE -> {
                        // Se marca como fallo permanente para revisión manual.
                        permanentFail(item, errMessage ?: "HTTP $code")
                        // No flageamos anyFail: la fila no va a reintentar sola.
                    }
                    ColaMapa.Decision.REINTENTAR_SESION -> {
                        // Backoff sin marcar retry del worker.
                        backoff(item, "HTTP 401 (sesión)")
                    }
                    ColaMapa.Decision.REINTENTAR -> {
                        anyFail = true
                        backoff(item, "HTTP $code")
                    }
                }
            } catch (e: IOException) {
                // Network errors back off and also ask WorkManager to retry.
                anyFail = true
                backoff(item, e.message ?: "sin red")
            } catch (e: Throwable) {
                Log.w("SyncWorker", "Error procesando #${item.id}: ${e.message}")
                // Any other Throwable also backs off but does not set anyFail, so on its own it
                // never makes the worker return retry(). This includes the error() from
                // endpointFor() for an unknown kind and JSON parse failures.
                backoff(item, e.message ?: "error")
            }
        }
        // Si algún envío falló por red o por error reintentable, se pide retry.
        return if (anyFail) Result.retry() else Result.success()
    }

    private fun execute(item: PendingActionEntity): Response {
        val token = tokenStore.getToken() ?: ""
        val req = Request.Builder()
            .url(Servidor.url("https://servidor.example/" + endpointFor(item.kind)))
            .header("Authorization", "Bearer $token")
            .header("X-Idempotency-Key", item.idemKey)
            .header("X-En-Cola", "1")
            // Edad de la acción según reloj monotónico y boot_count; se omite
            // si edadMs no la puede calcular.
            .apply {
                // Age is measured from the stored elapsed time and boot count rather than
                // wall-clock time. When it is null the header is left out entirely.
                val edad = RelojAccion.edadMs(applicationContext, item.createdElapsed, item.bootCount)
                if (edad != null) header("X-Edad-Ms", edad.toString())
            }

        when {
            // Multipart is checked first, then form-encoded, and everything else goes as JSON. A
            // null bodyJson becomes an empty JSON object "{}".
            isMultipart(item.kind) -> req.post(buildMultipart(item))
            isFormUrlEncoded(item.kind) -> req.post(buildFormUrlEncoded(item))
            else -> req.post(
                (item.bodyJson ?: "{}").toRequestBody("application/json".toMediaType())
            )
        }

        return client.newCall(req.build()).execute()
    }

    private fun endpointFor(kind: String): String = when (kind) {
        "llegue"                -> "apptecs/api/llegue.php"
        "iniciar_ruta"          -> "apptecs/api/iniciar_ruta.php"
        "evidencia"             -> "apptecs/api/evidencia.php"
        "firma"                 -> "apptecs/api/firma.php"
        "despegar"              -> "apptecs/api/despegar.php"
        "comentario"            -> "apptecs/api/comentarios.php"
        "cambiar_nap"           -> "apptecs/api/cambiar_nap.php"
        "aplicar_clip"          -> "apptecs/api/pagos_clip.php"
        "actualizar_telefono"   -> "apptecs/api/mi_telefono.php"
        "caja_foto"             -> "apptecs/api/caja_fotos.php"
        "asignar_equipo"        -> "apptecs/api/asignar_equipo.php"
        "cambiar_equipo"        -> "apptecs/api/cambiar_equipo.php"
        "guardar_ruta_fo"       -> "apptecs/api/guardar_ruta_fo.php"
        "solicitar_corte"       -> "apptecs/api/solicitar_corte.php"
        "antena_evento"         -> "apptecs/api/antena.php?op=evento"
        "antena_survey"         -> "apptecs/api/antena.php?op=survey"
        "corregir_ubicacion"    -> "apptecs/api/corregir_ubicacion.php"
        "set_etiqueta"          -> "apptecs/api/set_etiqueta.php"
        "incidencia_crear",
        "incidencia_comentar"   -> "apptecs/api/incidencias.php"
        else -> error("kind desconocido: $kind")
    }

    private fun isMultipart(kind: String): Boolean = kind in setOf(
        "comentario",
        "evidencia",
        "firma",
        "incidencia_crear",
        "incidencia_comentar",
        "caja_foto",
        "cambiar_equipo"
    )

    /**
     * Kinds cuyo endpoint recibe application/x-www-form-urlencoded en vez
     * de JSON.
     */
    private fun isFormUrlEncoded(kind: String): Boolean = kind in setOf(
        "asignar_equipo",
        "set_etiqueta"
    )

    private fun buildFormUrlEncoded(item: PendingActionEntity): RequestBody {
        val fb = FormBody.Builder()
        item.bodyJson?.let { js ->
            val json = JSONObject(js)
            val keys = json.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // Every value is sent as its string form: numbers and booleans as text, nested
                // objects or arrays as JSON text, and JSON null as "null".
                val v = json.opt(k)?.toString() ?: ""
                fb.add(k, v)
            }
        }
        return fb.build()
    }

    private fun buildMultipart(item: PendingActionEntity): RequestBody {
        val mb = MultipartBody.Builder().setType(MultipartBody.FORM)
        item.bodyJson?.let { js ->
            val json = JSONObject(js)
            val keys = json.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                val v = json.opt(k)?.toString() ?: ""
                mb.addFormDataPart(k, v)
            }
        }
        item.filePaths?.split("|")?.forEach { path ->
            val f = File(path)
            // Missing files are skipped silently and the request still goes out with the remaining
            // parts.
            if (!f.exists()) return@forEach
            val fileName = f.name
            // El nombre del campo es el segmento antes del primer guion bajo
            // del nombre del archivo.
            val key = fileName.substringBefore("_")
            // Any extension other than png (case-insensitive) is labelled image/jpeg.
            val mime = if (f.extension.equals("png", true)) "image/png" else "image/jpeg"
            mb.addFormDataPart(key, fileName, f.asRequestBody(mime.toMediaType()))
        }
        return mb.build()
    }

    private suspend fun backoff(item: PendingActionEntity, err: String) {
        val attempt = item.attemptCount + 1
        // attempt is item.attempts + 1. For example, attempts = 2 gives attempt 3 and a 120,000 ms
        // (2 min) wait. Every attempt from 10 on waits 86,400,000 ms (24 h).
        val waitMs = when (attempt) {
            1 -> 30_000L
            2 -> 60_000L
            3 -> 120_000L
            4 -> 300_000L
            5 -> 600_000L
            6 -> 1_800_000L
            7 -> 3_600_000L
            8 -> 7_200_000L
            9 -> 21_600_000L
            else -> 86_400_000L
        }
        // The message is cut to 200 characters, and the next try is scheduled relative to the
        // current time.
        dao.fail(item.id, err.take(200), System.currentTimeMillis() + waitMs)
    }

    /**
     * Fallo permanente: deja el próximo intento en Long.MAX_VALUE para que
     * la fila no se vuelva a intentar sola. El mensaje lleva prefijo
     * "[permanente]" para distinguirlo de un backoff normal.
     */
    private suspend fun permanentFail(item: PendingActionEntity, err: String) {
        dao.fail(
            item.id,
            "[permanente] ${err.take(200)}",
            Long.MAX_VALUE
        )
    }

    private fun cleanupFiles(item: PendingActionEntity) {
        // Each delete is isolated, so one failure doesn't stop removal of the remaining files.
        item.filePaths?.split("|")?.forEach { path ->
            runCatching { File(path).delete() }
        }
    }

    /**
     * Invalida la cache local despues de un sync exitoso para que la UI
     * vea el dato fresco al volver a abrir el reporte.
     */
    private suspend fun invalidateCacheFor(item: PendingActionEntity) {
        // No exception escapes this method.
        runCatching {
            val json = item.bodyJson?.let { JSONObject(it) }
            when (item.kind) {
                "llegue",
                "iniciar_ruta",
                "despegar" -> {
                    // Refresca los reportes; un fallo aquí se ignora.
                    runCatching { ReportesRepository(applicationContext).refresh() }
                }
                "evidencia",
                "firma" -> json?.optInt("id_reporte")?.let {
                    cache.delete("evidencias:$it")
                }
                "comentario" -> json?.optInt("id_reporte")?.let {
                    cache.delete("comentarios:$it")
                }
                "asignar_equipo",
                "set_etiqueta" -> {
                    // Estos kinds mandan el servicio como "idservicio".
                    json?.optInt("idservicio")?.takeIf { it > 0 }?.let {
                        cache.delete("servicio_info:$it")
                    }
                }
                "guardar_ruta_fo",
                "cambiar_nap" -> json?.optInt("id_servicio")?.takeIf { it > 0 }?.let {
                    cache.delete("servicio_info:$it")
                }
                "aplicar_clip" -> json?.optInt("id_servicio")?.let { idServ ->
                    cache.delete("pagos:$idServ")
                    cache.delete("radar_detalle:$idServ")
                }
                "solicitar_corte" -> cache.delete("perfil:caja")
                // CAMBIAR_EQUIPO solo necesita invalidar las evidencias del
                // reporte.
                "cambiar_equipo" -> json?.optInt("id_reporte")?.let {
                    cache.delete("evidencias:$it")
                }
                "actualizar_telefono" -> cache.delete("perfil:telefono")
                // ANTENA_EVENTO y ANTENA_SURVEY no afectan cache local.
            }
        }
    }

    /**
     * Inserta una notificacion local cuando la accion se sincroniza OK, para
     * que el tecnico vea el aviso en su bandeja.
     */
    private suspend fun notifySuccess(item: PendingActionEntity) {
        // The row is already deleted at this point, so a failed notification is ignored and does
        // not affect the sync result.
        runCatching {
            val repo = NotificacionesRepository(applicationContext)
            val msg = humanLabel(item.kind)
            val idRep = runCatching {
                // A missing or non-positive id_reporte, or unparsable JSON, stores the
                // notification without a report id.
                item.bodyJson?.let { JSONObject(it).optInt("id_reporte", 0) }
            }.getOrNull()?.takeIf { it > 0 }
            repo.insert("Sincronizado", msg, idReporte = idRep, evento = "sync_ok")
        }
    }

    private fun humanLabel(kind: String): String = when (kind) {
        "llegue"         -> "Llegada registrada"
        "iniciar_ruta"   -> "Voy en camino registrado"
        "despegar"       -> "Reporte liberado"
        "comentario"     -> "Comentario enviado"
        "evidencia"      -> "Evidencia subida"
        "firma"          -> "Firma subida"
        "asignar_equipo" -> "Equipo vinculado"
        "set_etiqueta"   -> "Etiqueta guardada"
        "cambiar_nap"    -> "NAP cambiada"
        "aplicar_clip"   -> "Pago Clip aplicado"
        "corregir_ubicacion" -> "Ubicación corregida"
        "guardar_ruta_fo"    -> "Ruta de fibra guardada"
        "solicitar_corte"    -> "Corte solicitado"
        "actualizar_telefono" -> "Teléfono actualizado"
        "caja_foto"          -> "Foto de caja enviada"
        "cambiar_equipo"     -> "Cambio de equipo enviado"
        "antena_evento"      -> "Bitácora de antena enviada"
        "antena_survey"      -> "Escaneo de sectoriales enviado"
        else -> "Acción enviada"
    }

    companion object { private const val TAG = "SyncWorker" }
}
