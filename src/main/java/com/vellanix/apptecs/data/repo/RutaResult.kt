package com.vellanix.apptecs.data.repo

/** Resultado de una acción de ruta. Todos los campos pueden ser null. */
data class RutaResult(val accion: String?, val longitudM: Double?, val puntos: Int?, val mensaje: String? = null)
