/*
 * Wraps a single non-null telefono string for JSON conversion by Moshi.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelefonoBody(val telefono: String)
