package com.vellanix.apptecs.data.antena

/** Salud básica de una antena. */
data class Salud(
    val enlace: Enlace?, val uptimeEnlace: String?, val desbalanceDb: Int?, val caidasLog: List<String>,
    val linkDowns: Int?, val gateway: String?, val pingGateway: Ping?, val pingInternet: Ping?
)
