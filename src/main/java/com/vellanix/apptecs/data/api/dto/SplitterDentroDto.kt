/*
 * Holds nine optional values read from JSON; each one defaults to null when its key is absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SplitterDentroDto(
    val id: Int? = null,
    val nombre: String? = null,
    val salidas: Int? = null,
    val nivel: Int? = null,
    val desbalance: String? = null,
    val padre: Int? = null,
    val padre_salida: Int? = null,
    val ocupadas: List<Int>? = null,
    val servicios: Int? = null
)
