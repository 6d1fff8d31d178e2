package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.DespegarBody
import com.vellanix.apptecs.data.api.dto.IniciarRutaBody
import com.vellanix.apptecs.data.api.dto.LlegueBody
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Repositorio del detalle.
 *
 *   - [observeReporte] → Flow reactivo del reporte por id desde Room.
 *   - Las ACCIONES de ruta (iniciar_ruta/llegue/despegar) van por
 *     [OfflineHelper.tryOrEnqueue]: se intentan en línea o se encolan con su payload.
 *   - [servicioInfo] se lee a través del [CacheRepository].
 */
class DetalleRepository(context: Context) {

    /**
     * Only the application context is kept, so the repository never holds onto the context it was
     * given.
     */
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val dao = AppDatabase.get(ctx).reportes()
    private val reportesRepo = ReportesRepository(ctx)
    private val cache = CacheRepository(ctx)

    /** Detalle del reporte desde Room, reactivo. */
    fun observeReporte(id: Int): Flow<ReporteEntity?> = dao.observeById(id)

    /** Info del servicio, leída a través de la caché (clave "servicio_info:<id>"). */
    suspend fun servicioInfo(idServicio: Int): Result<ServicioInfoResponse> = withContext(Dispatchers.IO) {
        val r = cache.readThroughImpl(
            "servicio_info:$idServicio",
            CacheRepository.moshi.adapter(ServicioInfoResponse::class.java)
        ) { api.servicioInfo(idServicio) }
        val data = r.data
        // A null payload becomes a failure carrying the cache's error, or "Sin datos" if there is
        // none.
        if (data != null) Result.success(data)
        else Result.failure(r.error ?: RuntimeException("Sin datos"))
    }

    // ── Acciones de ruta: se intentan en línea o se encolan ──

    /** Iniciar ruta; devuelve la fecha_en_ruta del servidor. */
    suspend fun iniciarRuta(idReporte: Int): Result<String?> = withContext(Dispatchers.IO) {
        val payloadJson = JSONObject().put("id_reporte", idReporte).toString()
        OfflineHelper.tryOrEnqueue(ctx, "iniciar_ruta", payloadJson, optimisticValue = null) { token ->
            val r = api.iniciarRuta(IniciarRutaBody(idReporte), token)
            // The refresh runs only after the call returns without throwing, so Room picks up the
            // server's new state.
            reportesRepo.refresh()   // estado del servidor → Room
            r.fecha_en_ruta
        }
    }

    /**
     * Marcar llegada (GPS + validación).
     * simulado=true se envía como flag "simulado".
     */
    suspend fun llegar(
        idReporte: Int,
        lat: Double?,
        lon: Double?,
        simulado: Boolean = false
    ): Result<LlegueResult> = withContext(Dispatchers.IO) {
        val payloadJson = JSONObject().apply {
            put("id_reporte", idReporte)
            // JSONObject.put with a null value removes the key, so JSONObject.NULL is used to keep
            // "lat" and "lon" present as explicit nulls when GPS is missing.
            put("lat", lat ?: JSONObject.NULL)
            put("lon", lon ?: JSONObject.NULL)
            // The "simulado" key is absent unless true; the API body below likewise passes null
            // instead of false.
            if (simulado) put("simulado", true)
        }.toString()
        OfflineHelper.tryOrEnqueue(
            ctx, "llegue", payloadJson, optimisticValue = LlegueResult(null, null, null)
        ) { token ->
            val r = api.llegue(LlegueBody(idReporte, lat, lon, if (simulado) true else null), token)
            reportesRepo.refresh()
            LlegueResult(r.hora_llegada, r.gps_validado, r.gps_distancia)
        }
    }

    /**
     * Despegar con motivo_codigo + GPS opcional (solo se envía si hay lat y lon).
     */
    suspend fun despegarConCodigo(
        idReporte: Int,
        motivoCodigo: String,
        motivoTexto: String,
        lat: Double?,
        lon: Double?,
        precisionM: Int?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val payloadJson = JSONObject().apply {
            put("id_reporte", idReporte)
            put("motivo", motivoTexto)
            put("motivo_codigo", motivoCodigo)
            // GPS keys are written only when both lat and lon exist, and precision_m only
            // alongside them; the body below applies the same rule, so a lone coordinate is never
            // sent.
            if (lat != null && lon != null) {
                put("lat", lat); put("lon", lon)
                if (precisionM != null) put("precision_m", precisionM)
            }
        }.toString()
        OfflineHelper.tryOrEnqueue<Unit>(ctx, "despegar", payloadJson, optimisticValue = Unit) { token ->
            val r = api.despegarReporte(
                DespegarBody(
                    idReporte, motivoTexto, motivo_codigo = motivoCodigo,
                    lat = lat?.takeIf { lon != null }, lon = lon?.takeIf { lat != null },
                    precision_m = precisionM?.takeIf { lat != null && lon != null }
                ), token
            )
            // error() throws IllegalStateException, so a response with ok=false skips the refresh
            // and the message reaches tryOrEnqueue as an exception.
            if (!r.ok) error(r.msg ?: "Error al despegar")
            reportesRepo.refresh()
        }
    }

    // Despegar solo con motivo de texto, sin código ni GPS.
    suspend fun despegar(idReporte: Int, motivo: String): Result<Unit> = withContext(Dispatchers.IO) {
        val payloadJson = JSONObject().put("id_reporte", idReporte).put("motivo", motivo).toString()
        OfflineHelper.tryOrEnqueue<Unit>(ctx, "despegar", payloadJson, optimisticValue = Unit) { token ->
            val r = api.despegarReporte(DespegarBody(idReporte, motivo), token)
            if (!r.ok) error(r.msg ?: "Error al despegar")
            reportesRepo.refresh()
        }
    }
}
