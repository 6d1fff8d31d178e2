/*
 * Holds the closed reports list, which defaults to empty when the key is absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportesCerradosResponse(
    val cerrados: List<ReporteCerradoDto> = emptyList()
)
