/*
 * Request body holding optional observaciones text, read and written by
 * SolicitarCorteBodyJsonAdapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SolicitarCorteBody(
    val observaciones: String?,
)
