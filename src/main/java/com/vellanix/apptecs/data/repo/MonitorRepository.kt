/*
 * Wraps the service-monitor API calls for one technician, running each on the IO dispatcher and
 * returning failures inside Result instead of throwing. Reads call the API directly. The two
 * writes build a JSON payload and an optimistic success response, then pass both to
 * OfflineHelper.tryOrEnqueue together with a lambda that performs the real call.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.InstalacionOkResponse
import com.vellanix.apptecs.data.api.dto.MonitorResponse
import com.vellanix.apptecs.data.api.dto.PrestamoDto
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.sync.OfflineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MonitorRepository(context: Context) {

  /**
   * The application context is kept because it outlives any Activity and is later handed to
   * TokenStore and OfflineHelper.
   */
  private val ctx = context.applicationContext
  private val api: ApiService = ApiClient.service(TokenStore(ctx))

  suspend fun fetch(idServicio: Int): Result<MonitorResponse> =
    withContext(Dispatchers.IO) {
      runCatching {
        api.monitorServicio(idServicio = idServicio)
      }
    }

  /** Préstamos del técnico de tipo equipo. */
  suspend fun misEquiposPrestados(): Result<List<PrestamoDto>> =
    withContext(Dispatchers.IO) {
      runCatching {
        // The comparison is exact and case-sensitive, so every loan of another tipo is dropped. An
        // empty loan list gives an empty success.
        api.misPrestamos().prestamos.filter { it.tipo == "equipo" }
      }
    }

  suspend fun asignarEquipo(idEquipo: Int, idServicio: Int): Result<InstalacionOkResponse> =
    withContext(Dispatchers.IO) {
      val payload = JSONObject().apply {
        put("idequipo", idEquipo)
        put("idservicio", idServicio)
        put("es_id_equipo", 1)
      }.toString()
      val optimistic = InstalacionOkResponse(
        ok = true,
        mensaje = "Se enviará en cuanto haya señal",
        id_servicio = idServicio,
      )
      OfflineHelper.tryOrEnqueue(ctx, "asignar_equipo", payload, optimisticValue = optimistic) {
        // it is the key supplied by tryOrEnqueue, forwarded unchanged as idemKey.
        api.asignarEquipo(idEquipo = idEquipo, idServicio = idServicio, idemKey = it)
      }
    }

  suspend fun setEtiqueta(idServicio: Int, etiqueta: Int): Result<InstalacionOkResponse> =
    withContext(Dispatchers.IO) {
      val payload = JSONObject().apply {
        put("idservicio", idServicio)
        put("etiqueta", etiqueta)
      }.toString()
      val optimistic = InstalacionOkResponse(
        ok = true,
        mensaje = "Se enviará en cuanto haya señal",
        etiqueta = etiqueta,
        id_servicio = idServicio,
      )
      // The optimistic value echoes etiqueta, so the caller sees the requested label before it is
      // confirmed.
      OfflineHelper.tryOrEnqueue(ctx, "set_etiqueta", payload, optimisticValue = optimistic) {
        api.setEtiqueta(idServicio = idServicio, etiqueta = etiqueta, idemKey = it)
      }
    }
}
