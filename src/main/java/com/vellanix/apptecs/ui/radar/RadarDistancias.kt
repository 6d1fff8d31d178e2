package com.vellanix.apptecs.ui.radar

import java.util.concurrent.ConcurrentHashMap

/**
 * Caché EN MEMORIA de la distancia (metros) por servicio.
 * Vive el tiempo del proceso (se pierde al cerrar la app); no se persiste.
 */
object RadarDistancias {
    /**
     * Concurrent map for cross-thread calls; a repeated poner overwrites the distance.
     */
    private val mapa = ConcurrentHashMap<Int, Int>()

    fun poner(idServicio: Int, metros: Int) {
        mapa[idServicio] = metros
    }

    fun de(idServicio: Int): Int? = mapa[idServicio]
}
