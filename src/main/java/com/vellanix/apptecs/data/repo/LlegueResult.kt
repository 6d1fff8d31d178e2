/*
 * Carries the arrival time, GPS validation value and GPS distance; each may be null.
 */
package com.vellanix.apptecs.data.repo

data class LlegueResult(
    val horaLlegada: String?,
    val gpsValidado: Int?,
    val gpsDistanciaM: Int?,
)
