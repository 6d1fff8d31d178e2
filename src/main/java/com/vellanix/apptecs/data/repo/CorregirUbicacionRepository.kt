package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.CorregirUbicacionBody
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Corrige la ubicación de un reporte desde la app.
 * Usa OfflineHelper: sin red, la corrección queda encolada como "corregir_ubicacion".
 */
class CorregirUbicacionRepository(context: Context) {
    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))

    suspend fun corregir(
        idServicio: Int,
        idReporte: Int,
        lat: Double,
        lon: Double,
        fuente: String? = null,
        precisionM: Double? = null
    ): Result<CorregirResult> = withContext(Dispatchers.IO) {
        // Same fields as the request body. Null optional fields are left out, so the queued
        // payload only carries what was given.
        val payload = JSONObject().apply {
            put("id_servicio", idServicio)
            put("id_reporte", idReporte)
            put("lat", lat)
            put("lon", lon)
            if (fuente != null) put("fuente", fuente)
            if (precisionM != null) put("precision_m", precisionM)
        }.toString()
        // Resultado que se devuelve cuando la petición queda encolada
        val sinConexion = CorregirResult(null, null, true)
        // Without network the payload is queued under "corregir_ubicacion" and sinConexion is
        // returned. Its last field, true, marks the result as queued.
        OfflineHelper.tryOrEnqueue(ctx, "corregir_ubicacion", payload, optimisticValue = sinConexion) { token ->
            val r = api.corregirUbicacion(
                CorregirUbicacionBody(idServicio, idReporte, lat, lon, fuente, precisionM),
                token
            )
            // False here because the server answered.
            CorregirResult(r.moved_m, r.aviso, false)
        }
    }

    /**
     * Mejor esfuerzo: avisa al backend que la ubicación GPS es simulada.
     * No se encola offline y los errores se ignoran.
     */
    suspend fun avisarUbicacionSimulada(
        idServicio: Int, idReporte: Int, lat: Double, lon: Double, precisionM: Double?
    ) {
        withContext(Dispatchers.IO) {
            // runCatching swallows every failure, so the caller never learns whether the notice
            // arrived.
            runCatching {
                api.corregirUbicacion(
                    CorregirUbicacionBody(idServicio, idReporte, lat, lon, "gps", precisionM, true),
                    null
                )
            }
        }
    }
}
