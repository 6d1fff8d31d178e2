/*
 * Data holder for an optional model name and gain, serialized through Moshi.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaModeloDto(val nombre: String?, val ganancia: Double?)
