package com.vellanix.apptecs.data.repo

import com.vellanix.apptecs.data.api.dto.MapaResponse

/** Resultado del mapa + si vino de la caché. */
data class MapaFetch(val mapa: MapaResponse, val fromCache: Boolean)
