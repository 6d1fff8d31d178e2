package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Body JSON de la llamada bridge (sólo el id del reporte). */
@JsonClass(generateAdapter = true)
data class LlamarBridgeBody(
    val id_reporte: Int,
)
