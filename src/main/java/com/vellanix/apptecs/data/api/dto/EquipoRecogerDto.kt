/*
 * Carries a name and serie_fin, both optional and null by default.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EquipoRecogerDto(
    val nombre: String? = null,
    val serie_fin: String? = null
)
