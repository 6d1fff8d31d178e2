/*
 * Holds one cable record read from JSON; every field is optional and null by default, and the
 * annotation has Moshi generate its adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CableDentroDto(
    val id: Int? = null,
    val nombre: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val hilos: Int? = null,
    val metros: Int? = null,
    val otro: String? = null,
    val rumbo: String? = null,
    val grados: Double? = null,
    val tramo: List<List<Double>>? = null,
)
