package com.vellanix.apptecs.data.antena

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Fachada del modo Antena: catálogo, servicio on-demand, diagnóstico y survey.
 * Todo offline-first vía TokenStore/OfflineHelper y cache en [AntenaStore].
 */
class AntenaRepository(context: Context) {
    private val ctx = context.applicationContext
    private val api: ApiService by lazy { ApiClient.service(TokenStore(ctx)) }
    val store = AntenaStore(ctx)

    // ---------- GET online-first con fallback a cache ----------

    /** Catálogo de servicios + credenciales CPE. Cachea. Devuelve si pudo refrescar el catálogo. */
    suspend fun refrescar(): Boolean = withContext(Dispatchers.IO) {
        // Without a token nothing is requested and the cache is left untouched.
        if (TokenStore(ctx).token.isNullOrEmpty()) return@withContext false
        val ok = withTimeoutOrNull(15000) {
            runCatching {
                val cuerpo = api.antenaCatalogo().string()
                // The raw body is cached only when "ok" is true. A missing "ok" counts as false,
                // so the old cache stays.
                if (JSONObject(cuerpo).optBoolean("ok")) { store.guardarCatalogo(cuerpo); true } else false
            }.getOrDefault(false)
        } ?: false
        // Credentials are refreshed even when the catalog failed. Their outcome never changes the
        // returned value, and their errors are swallowed.
        withTimeoutOrNull(10000) { runCatching { store.guardarCred(api.antenaCred()) } }
        ok
    }

    /**
     * Refresca si el catálogo está viejo (>horas) o si las credenciales faltan, vencen en
     * menos de 2 días o están vacías. Silencioso si falla.
     */
    suspend fun refrescarSiViejo(horas: Int = 6) {
        // With no saved date the age is Long.MAX_VALUE, so a refresh always follows.
        val edad = store.catalogoFecha()?.let { System.currentTimeMillis() - it } ?: Long.MAX_VALUE
        val cred = store.cred()
        // Credenciales guardadas vacías: forzar refresco si el catálogo tiene más de 30 min.
        val sinCreds = cred?.let { it.credsUbnt.isEmpty() && edad > 30 * 60_000L } ?: false
        // Missing credentials count as invalid. Two days is 172,800,000 ms.
        val credValido = cred?.let { it.vence - System.currentTimeMillis() >= 2 * 86_400_000L && !sinCreds } ?: false
        // With the default of 6 hours, the limit is 21,600,000 ms.
        if (edad <= horas * 3_600_000L && credValido) return
        refrescar()
    }

    /** Pide el servicio al servidor, lo cachea si vino ok y devuelve el cacheado. */
    suspend fun refrescarServicio(idServicio: Int): AntenaServicioDto? = withContext(Dispatchers.IO) {
        if (idServicio <= 0) return@withContext null
        withTimeoutOrNull(10000) {
            runCatching {
                val cuerpo = api.antenaServicio(idServicio).string()
                if (JSONObject(cuerpo).optBoolean("ok")) store.guardarServicio(idServicio, cuerpo)
            }
        }
        // The cached copy is returned even if the refresh failed, so it may be stale or null.
        store.servicio(idServicio)
    }

    // ---------- Cola de escritura ----------

    /** Datos del CPE que acompañan un evento. */
    data class CpeRef(val mac: String?, val board: String?, val version: String?)

    /** Evento de diagnóstico del CPE, enviado offline-first. */
    suspend fun evento(
        accion: String, resultado: String, idServicio: Int?, idReporte: Int?,
        cpe: CpeRef?, detalle: JSONObject?, texto: String? = null
    ) {
        val body = JSONObject()
            .put("accion", accion).put("resultado", resultado)
            .put("id_servicio", idServicio ?: 0).put("id_reporte", idReporte ?: 0)
            .put("ts", System.currentTimeMillis())
        /**
         * org.json drops keys whose value is null, so null CPE fields are omitted rather than
         * sent.
         */
        cpe?.let { body.put("cpe", JSONObject().put("mac", it.mac).put("board", it.board).put("version", it.version)) }
        detalle?.let { body.put("detalle", it) }
        texto?.let { body.put("texto", it) }
        enviar("antena_evento", body) { b, key -> api.antenaEvento(b, key) }
    }

    data class PuntoSurvey(
        val ssid: String?, val mac: String?, val radioName: String?, val frecuencia: Int?,
        val canal: String?, val signal: Int, val snr: Int?, val nf: Int?, val idSector: Int?
    )

    /** Lecturas de señal del radio con la posición GPS → survey de RF. */
    suspend fun survey(
        lat: Double, lon: Double, precisionM: Int?, idServicio: Int?,
        board: String?, ganancia: Double?, puntos: List<PuntoSurvey>
    ) {
        /**
         * An empty survey sends nothing and queues nothing.
         */
        if (puntos.isEmpty()) return
        val arr = JSONArray()
        puntos.forEach { p ->
            arr.put(JSONObject()
                .put("ssid", p.ssid).put("mac", p.mac).put("radio_name", p.radioName)
                .put("frecuencia", p.frecuencia).put("canal", p.canal)
                .put("signal", p.signal).put("snr", p.snr).put("nf", p.nf)
                .put("id_sector", p.idSector ?: 0))
        }
        val body = JSONObject()
            .put("lat", lat).put("lon", lon).put("precision_m", precisionM)
            .put("id_servicio", idServicio ?: 0).put("cpe_board", board)
            .put("cpe_ganancia", ganancia).put("ts", System.currentTimeMillis())
            .put("puntos", arr)
        enviar("antena_survey", body) { b, key -> api.antenaSurvey(b, key) }
    }

    // ---------- motor offline-first común ----------

    // Los HttpException 5xx, 408 y 429 se reportan como IOException; el resto se propaga tal cual.
    private suspend fun enviar(
        kind: String, body: JSONObject,
        call: suspend (RequestBody, String) -> okhttp3.ResponseBody
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The body is serialized once, so the text that is sent is the same text that is passed
        // for queueing.
        val json = body.toString()
        OfflineHelper.tryOrEnqueue(ctx, kind, json, optimisticValue = Unit) { key ->
            try {
                withTimeoutOrNull(8000) {
                    call(json.toRequestBody("application/json".toMediaType()), key).close()
                } ?: throw IOException("timeout")
            } catch (e: HttpException) {
                // Only server errors, 408 and 429 are turned into IOException; any other HTTP code
                // reaches the caller as HttpException.
                if (e.code() >= 500 || e.code() == 408 || e.code() == 429) throw IOException("HTTP ${e.code()}", e)
                else throw e
            }
        }
    }
}
