/*
 * Carries an id, four nullable text fields and lat/lon numbers; every field defaults to null, so
 * Moshi leaves absent keys as null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaDentroCaja(
    val id: Int? = null,
    val nombre: String? = null,
    val letrero: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
