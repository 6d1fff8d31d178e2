/*
 * Holds a clave and texto pair, both null when absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MotivoCambioEquipoDto(val clave: String? = null, val texto: String? = null)
