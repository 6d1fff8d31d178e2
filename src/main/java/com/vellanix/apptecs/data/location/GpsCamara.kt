/*
 * reciente treats a point without a fix time as infinitely old, so it returns null for such a
 * point whatever maxAgeMs is.
 */
package com.vellanix.apptecs.data.location

import android.location.Location

/**
 * GPS continuo mientras la cámara está abierta: guarda el último punto que llegó. Sin cámara
 * abierta no hay punto y [reciente] da null.
 */
object GpsCamara {
    @Volatile private var ultimo: Location? = null

    /** El último punto del GPS continuo si no tiene más de [maxAgeMs]. */
    fun reciente(maxAgeMs: Long): Location? =
        ultimo?.takeIf { (LocationOneShot.edadMs(it) ?: Long.MAX_VALUE) <= maxAgeMs }
}
