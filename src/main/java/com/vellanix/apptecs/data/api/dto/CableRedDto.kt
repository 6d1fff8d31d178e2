/*
 * Carries twelve nullable fields for Moshi, each defaulting to null so absent JSON keys stay null;
 * ruta is a list of Double lists.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CableRedDto(
    val id: Int? = null,
    val nombre: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val color: String? = null,
    val hilos: Int? = null,
    val metros: Double? = null,
    val a: Int? = null,
    val b: Int? = null,
    val sa: Int? = null,
    val sb: Int? = null,
    val ruta: List<List<Double>>? = null
)
