/*
 * Request body naming a clip and a service by id; origen may be omitted and then defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AplicarClipBody(
    val id_clip: Int,
    val id_servicio: Int,
    val origen: String? = null
)
