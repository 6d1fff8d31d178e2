package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Lista de [ReporteExtraDto] tal como se guarda en la caché local (`etapa1_reportes_extras`). */
@JsonClass(generateAdapter = true)
data class ReporteExtrasLista(
    val items: List<ReporteExtraDto>
)
