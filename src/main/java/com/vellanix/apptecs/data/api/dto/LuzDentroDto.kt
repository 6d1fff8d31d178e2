/*
 * Two optional numbers, entra and sale, each defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LuzDentroDto(
    val entra: Double? = null,
    val sale: Double? = null
)
