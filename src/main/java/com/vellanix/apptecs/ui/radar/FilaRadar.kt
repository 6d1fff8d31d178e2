package com.vellanix.apptecs.ui.radar

import com.vellanix.apptecs.data.api.dto.RadarItemDto

/** Una fila de la lista del radar: item + distancia en metros. */
internal data class FilaRadar(val item: RadarItemDto, val metros: Int)
