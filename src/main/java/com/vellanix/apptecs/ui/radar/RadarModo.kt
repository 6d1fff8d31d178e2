package com.vellanix.apptecs.ui.radar

/** Modo de visualización del radar. */
enum class RadarModo { RADAR, MAPA, LISTA }
