package com.vellanix.apptecs.data.antena

/** Error devuelto por RouterOS como `!trap`. */
class RosTrapException(message: String) : Exception(message)
