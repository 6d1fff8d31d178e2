/*
 * Every property is nullable with a null default, so JSON missing any key still builds an
 * instance.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CambiarEquipoResponse(
    val ok: Boolean? = null,
    val id_reporte: Int? = null,
    val id_servicio: Int? = null,
    val mac: String? = null,
    val retirados: List<String>? = null,
    val foto: String? = null,
    val aviso: String? = null,
)
