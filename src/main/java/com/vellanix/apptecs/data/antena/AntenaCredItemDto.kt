/*
 * Data holder for a required usuario and clave pair, serialized through Moshi.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaCredItemDto(val usuario: String, val clave: String)
