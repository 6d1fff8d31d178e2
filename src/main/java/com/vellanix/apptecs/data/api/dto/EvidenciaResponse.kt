/*
 * Holds the evidence payload: grupo, checklist and resumen must always be passed, while the six
 * later properties default to null or false.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EvidenciaResponse(
    val grupo: String?,
    val checklist: List<EvidenciaItemDto>,
    val resumen: EvidenciaResumenDto?,
    val id_servicio: Int? = null,
    val pin: PinDto? = null,
    val senal: SenalInstalacionDto? = null,
    val visita: VisitaFotosDto? = null,
    val exige_llegada: Boolean = false,
    val etiqueta: EtiquetaDto? = null
)
