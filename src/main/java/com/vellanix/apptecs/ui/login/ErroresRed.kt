package com.vellanix.apptecs.ui.login

import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Mensaje amigable para fallas de conectividad, o null si [e] no es una falla de
 * red (en ese caso el llamador aplica su mensaje genérico).
 */
fun mensajeDeRed(e: Throwable): String? = when (e) {
    is SocketTimeoutException -> "La conexión tardó demasiado. Revisa tu señal e intenta de nuevo."
    is IOException -> "No hay internet. Revisa tus datos o el WiFi."
    else -> null
}
