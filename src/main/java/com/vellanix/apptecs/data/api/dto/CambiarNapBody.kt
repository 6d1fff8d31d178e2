/*
 * Request body of three required integer ids, none nullable and none defaulted.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CambiarNapBody(
    val id_servicio: Int,
    val id_reporte: Int,
    val id_nap_nueva: Int,
)
