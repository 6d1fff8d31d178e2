/*
 * Holds piece data read by Moshi's generated adapter; only id is required, and every other field
 * defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitPiezaDto(
    val id: Int,
    val tipo: String? = null,
    val serie: String? = null,
    val estado: Int? = null,
    val estado_txt: String? = null,
    val fecha_revision: String? = null
)
