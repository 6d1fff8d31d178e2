package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.UbicacionConfirmarBody
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Confirma la ubicación real del técnico para un reporte.
 *
 * En errores HTTP se lee el body de error ({ msg } o { error }) para
 * mostrar el texto real.
 */
class UbicacionConfirmarRepository(context: Context) {

    private val api = ApiClient.service(TokenStore(context.applicationContext))

    /** null = éxito; si no, mensaje de error listo para mostrar. */
    suspend fun confirmar(
        idReporte: Int,
        lat: Double?,
        lon: Double?,
        precisionM: Double?,
    ): String? = withContext(Dispatchers.IO) {
        try {
            val r = api.ubicacionConfirmar(
                UbicacionConfirmarBody(
                    id_reporte = idReporte,
                    lat = lat,
                    lon = lon,
                    precision_m = precisionM,
                )
            )
            // Success only when ok is exactly true. A null ok counts as failure, and msg wins over
            // error.
            if (r.ok == true) null else (r.msg ?: r.error ?: "No se pudo confirmar")
        } catch (e: HttpException) {
            // Unreadable or non-JSON error bodies end as null json, which falls through to the
            // generic message.
            val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull().orEmpty()
            val json = runCatching { JSONObject(raw) }.getOrNull()
            // optString gives "" for a missing key, hence the blank checks.
            json?.optString("msg")?.takeIf { it.isNotBlank() }
                ?: json?.optString("error")?.takeIf { it.isNotBlank() }
                ?: "No se pudo confirmar"
        } catch (e: Exception) {
            "Sin señal. Intenta de nuevo"
        }
    }
}
