package com.vellanix.apptecs.data.location

import android.location.Location
import android.os.Build

/** true si la ubicación viene de una app de ubicación simulada. */
@Suppress("DEPRECATION")
fun esSimulada(loc: Location): Boolean =
    if (Build.VERSION.SDK_INT >= 31) loc.isMock else loc.isFromMockProvider

/**
 * Antigüedad en segundos de una ubicación previa (la última conocida usada en lugar de un fix
 * fresco), o null si es un fix actual. La marca la pone quien elige la ubicación de la captura.
 */
fun previaSeg(loc: Location): Long? =
    loc.extras?.takeIf { it.containsKey("vellanix_previa_s") }?.getLong("vellanix_previa_s")
