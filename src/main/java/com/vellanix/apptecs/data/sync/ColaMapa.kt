package com.vellanix.apptecs.data.sync

import android.content.Context
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CambiarEquipoResponse
import com.vellanix.apptecs.data.repo.FotoGps
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File

/**
 * Cola offline de las acciones del mapa.
 *
 * Arma los cuerpos JSON que se guardan en la cola ([OfflineHelper.tryOrEnqueue]), clasifica los
 * códigos HTTP de respuesta y encola la foto de caja y el cambio de equipo. Las dos operaciones
 * viajan como `multipart`, con la foto en el part `foto`.
 */
object ColaMapa {

    private const val K_CAJA_FOTO = "caja_foto"
    private const val K_CAMBIAR_EQUIPO = "cambiar_equipo"

    /** Claves de ubicación que se copian al cuerpo de `caja_foto`. */
    private val CAJA_GPS = listOf("lat", "lon", "precision_m", "origen")

    // region ── Clasificación de códigos HTTP ────────────────────────────────────────────────────

    /** Qué hacer con una acción encolada según el código HTTP recibido. */
    enum class Decision { LISTO, REINTENTAR, REINTENTAR_SESION, PERMANENTE }

    /**
     * The branches don't overlap. 401 gets its own decision, separate from plain retries. 408 and
     * 429 retry like server errors. Every other code, including 1xx, 3xx and the remaining 4xx, is
     * final.
     */
    fun decidir(code: Int): Decision = when {
        code in 200..299 -> Decision.LISTO              // confirmado
        code in 500..599 -> Decision.REINTENTAR         // error del servidor
        code == 401      -> Decision.REINTENTAR_SESION  // sesión/token
        code == 408 || code == 429 -> Decision.REINTENTAR  // tiempo de espera agotado o exceso de peticiones
        else             -> Decision.PERMANENTE         // reintentar no sirve
    }

    // endregion

    // region ── Cuerpos ──────────────────────────────────────────────────────────────────────────

    /**
     * Cuerpo de `caja_foto`: `id` y el bloque de GPS. Se omiten las claves sin valor.
     */
    fun bodyCajaFoto(cajaId: Int, gps: Map<String, String>): String = JSONObject().apply {
        put("id", cajaId)
        // Only the four keys in CAJA_GPS are copied, and any other key in the map is dropped. A
        // missing key is skipped, never written as empty.
        CAJA_GPS.forEach { k -> gps[k]?.let { put(k, it) } }
    }.toString()

    /**
     * Cuerpo de `cambiar_equipo`. La foto no va aquí; se agrega aparte como part del multipart.
     */
    fun bodyCambiarEquipo(
        idReporte: Int, idEquipo: Int, motivo: String,
        nota: String, gps: Map<String, String>,
    ): String = JSONObject().apply {
        put("id_reporte", idReporte)
        put("idequipo", idEquipo)
        put("motivo", motivo)
        put("nota", nota.trim())
        // Every GPS entry is copied after the fixed fields, so a GPS key with the same name as one
        // of them would replace it.
        gps.forEach { (k, v) -> put(k, v) }
    }.toString()

    // endregion

    // region ── Metadatos de la cola ─────────────────────────────────────────────────────────────

    /** `id` de caja de la fila o `null` si no es una acción de caja. */
    fun cajaDe(kind: String, bodyJson: String?): Int? =
        if (kind == K_CAJA_FOTO) campoInt(bodyJson, "id") else null

    /** `id_reporte` de la fila o `null` si no es una acción con reporte. */
    fun reporteDe(kind: String, bodyJson: String?): Int? =
        if (kind == K_CAMBIAR_EQUIPO) campoInt(bodyJson, "id_reporte") else null

    /** Lee el campo entero positivo, o null si falta, no es positivo o el JSON es ilegible. */
    private fun campoInt(json: String?, k: String): Int? = runCatching {
        // The `return null` leaves campoInt directly. optInt gives 0 for a missing or non-numeric
        // field, so 0, negatives and text all end as null.
        JSONObject(json ?: return null).optInt(k, 0).takeIf { it > 0 }
    }.getOrNull()

    // endregion

    // region ── Encoladores ──────────────────────────────────────────────────────────────────────

    /**
     * Foto de caja: guarda una copia de la foto, envía o encola por [OfflineHelper.tryOrEnqueue] con
     * el multipart armado adentro y borra el temporal. La copia se borra si falló o si se envió.
     *
     * @return `true` si quedó en la cola, `false` si se envió.
     */
    suspend fun subirFotoCaja(
        ctx: Context, api: ApiService, cajaId: Int, foto: File, gps: FotoGps,
    ): Result<Boolean> {
        val gpsMap = gps.partes()
        val path = OfflineHelper.stashFile(ctx, foto, "foto", "jpg")
        val body = bodyCajaFoto(cajaId, gpsMap)
        val enCola = OfflineHelper.tryOrEnqueue(ctx, K_CAJA_FOTO, body, listOf(path.absolutePath), true) { j ->
            val txt = "text/plain".toMediaType()
            api.postCajaFoto(
                cajaId.toString().toRequestBody(txt),
                MultipartBody.Part.createFormData("foto", path.name, path.asRequestBody("image/jpeg".toMediaType())),
                j,
                gpsMap["lat"]?.toRequestBody(txt),
                gpsMap["lon"]?.toRequestBody(txt),
                gpsMap["precision_m"]?.toRequestBody(txt),
                gpsMap["origen"]?.toRequestBody(txt),
            )
            // A direct send yields success(false), the opposite of the documented queued result,
            // true.
            false
        }
        // The original is always deleted; the request and the queue row use only the stashed copy.
        runCatching { foto.delete() }
        // The copy survives only on success(true), where the queued row still lists its absolute
        // path.
        if (enCola.isFailure) runCatching { path.delete() }
        else if (enCola.getOrNull() == false) runCatching { path.delete() }   // enviado: ya no hace falta
        return enCola
    }

    /**
     * Cambio de equipo: guarda una copia de la foto, envía o encola por [OfflineHelper.tryOrEnqueue]
     * y borra el temporal. La copia se borra si falló o si llegó respuesta.
     */
    suspend fun cambiarEquipo(
        ctx: Context, api: ApiService,
        idReporte: Int, idEquipo: Int, motivo: String, nota: String,
        foto: File, gps: FotoGps,
    ): Result<CambiarEquipoResponse?> {
        val gpsMap = gps.partes()
        val path = OfflineHelper.stashFile(ctx, foto, "foto", "jpg")
        val body = bodyCambiarEquipo(idReporte, idEquipo, motivo, nota, gpsMap)
        val enviado = OfflineHelper.tryOrEnqueue(ctx, K_CAMBIAR_EQUIPO, body, listOf(path.absolutePath), null) { j ->
            val txt = "text/plain".toMediaType()
            // GPS values come last and win over a fixed key of the same name. The note is trimmed
            // here and in the JSON body, so both carry the same text.
            val campos = mapOf(
                "id_reporte" to idReporte.toString(),
                "idequipo" to idEquipo.toString(),
                "motivo" to motivo,
                "nota" to nota.trim(),
            ) + gpsMap.mapValues { it.value }
            api.cambiarEquipo(
                campos.mapValues { it.value.toRequestBody(txt) },
                MultipartBody.Part.createFormData("foto", path.name, path.asRequestBody("image/jpeg".toMediaType())),
                j,
            )
        }
        runCatching { foto.delete() }
        // A success with null keeps the copy for the queued row. A failure or a real response
        // removes it.
        if (enviado.isFailure || enviado.getOrNull() != null) runCatching { path.delete() }
        return enviado
    }

    // endregion
}
