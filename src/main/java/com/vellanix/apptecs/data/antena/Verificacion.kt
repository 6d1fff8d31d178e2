package com.vellanix.apptecs.data.antena

/** Resultado de una verificación de la antena. */
data class Verificacion(
    val registrada: Boolean,
    val ip: Boolean?,
    val internet: Boolean?,
    val enlace: Enlace?,
)
