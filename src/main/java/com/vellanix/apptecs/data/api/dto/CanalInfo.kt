package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Respuesta con el canal; puede venir null. */
@JsonClass(generateAdapter = true)
data class CanalInfo(
    val canal: String?
)
