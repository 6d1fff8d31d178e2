/*
 * Appeal reply whose fields all have defaults, so absent keys take those defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApelarBonoResponse(
    val ok: Boolean = false,
    val id_apelacion: Int? = null,
    val msg: String? = null
)
