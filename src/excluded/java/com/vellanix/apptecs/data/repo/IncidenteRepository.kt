/*
 * Builds an incident report from a report id, category and description, and runs it on the IO
 * dispatcher through OfflineHelper.tryOrEnqueue. That call gets both a live API call and a JSON
 * copy of the same three fields, labelled "incidente" with a pending message, and its Result is
 * returned.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context

import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.IncidenteBody
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class IncidenteRepository(context: Context) {

    /**
     * Holding the application context rather than the caller's keeps the repository from holding
     * an Activity.
     */
    private val ctx = context.applicationContext

    private val api = ApiClient.service(TokenStore(ctx))

    suspend fun reportar(idReporte: Int, categoria: String, descripcion: String): Result<String> =
        withContext(Dispatchers.IO) {
            OfflineHelper.tryOrEnqueue(
                ctx,
                tipo = "incidente",
                endpoint = JSONObject().apply {
                    // The same values go into IncidenteBody in the call lambda, so both payloads
                    // match.
                    put("id_reporte", idReporte)
                    put("categoria", categoria)
                    put("descripcion", descripcion)
                }.toString(),
                pendingMsg = "Pendiente de envío",
                call = { api.reportarIncidente(IncidenteBody(idReporte, categoria, descripcion)).mensaje }
            )
        }
}
