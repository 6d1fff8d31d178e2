package com.vellanix.apptecs.data.antena

/** Regla NAT de redirección al puerto 8888. */
data class Regla8888(val id: String?, val toAddresses: String?, val toPorts: String?,
                     val inInterface: String?, val comentario: String?, val deshabilitada: Boolean)
