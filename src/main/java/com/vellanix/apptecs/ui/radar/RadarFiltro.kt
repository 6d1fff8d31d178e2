package com.vellanix.apptecs.ui.radar

/** Filtro del radar: todos, recuperación o baja. */
enum class RadarFiltro { TODOS, RECUPERACION, BAJA }
