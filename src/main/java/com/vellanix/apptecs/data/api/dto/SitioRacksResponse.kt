/*
 * Models a racks reply in which every field defaults to null, so any subset may be absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SitioRacksResponse(
    val ok:            Boolean?          = null,
    val error:         String?           = null,
    val sitio:         RacksSitioDto?    = null,
    val racks:         List<RackDto>?    = null,
    val fuera_de_rack: List<EquipoRackDto>? = null
)
