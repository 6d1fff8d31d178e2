/*
 * Holds one CPE record read from JSON; every property is nullable, so any key may be absent.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaServicioCpeDto(
    val id_equipo : Int?,
    val mac : String?,
    val ip : String?,
    val modelo : String?,
    val marca : String?,
    val ganancia : Double?,
)
