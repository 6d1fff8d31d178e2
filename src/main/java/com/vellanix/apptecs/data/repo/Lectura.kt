package com.vellanix.apptecs.data.repo

/**
 * Lectura de datos junto con su origen: si vino del caché local o de la
 * red, y la antigüedad del caché.
 */
data class Lectura<T>(
    val data: T,
    val desdeCache: Boolean,
    /** Epoch ms de la última actualización del caché, si se conoce. */
    val actualizadoMs: Long?,
)
