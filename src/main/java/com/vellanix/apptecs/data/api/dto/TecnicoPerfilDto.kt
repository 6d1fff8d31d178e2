/*
 * Holds a required integer id and two nullable strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TecnicoPerfilDto(
    val id: Int,
    val nombre: String?,
    val foto_url: String?
)
