/*
 * Top-level radar detail reply for Moshi: ok defaults to false, and each section, whether a single
 * object or a list, is null when its key is absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarDetalleResponse(
    val ok: Boolean = false,
    val servicio: RadarDetalleServicioDto? = null,
    val telefonos: List<RadarTelefonoDto>? = null,
    val equipos: List<RadarDetalleEquipoDto>? = null,
    val evidencias: List<RadarEvidenciaDto>? = null,
    val pagos_recientes: List<RadarPagoRecienteDto>? = null,
    val recuperar: RadarRecuperarInfoDto? = null
)
