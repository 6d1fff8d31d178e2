package com.vellanix.apptecs.ui.mapared

/** Punto (lat/lon) asociado a un cable. */
class PuntoCe(val cable: CableRed, val lat: Double, val lon: Double)
