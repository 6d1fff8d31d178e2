package com.vellanix.apptecs.ui.recursos

/** Texto para el técnico cuando falla una carga: sin red se dice así; si no, el mensaje tal cual. */
fun textoErrorRed(mensaje: String?): String = when {
    mensaje.isNullOrBlank() -> "Error de red"
    listOf("Unable to resolve host", "Failed to connect", "timeout").any { mensaje.contains(it, ignoreCase = true) } ->
        "Sin conexión. Revisa tu internet e intenta de nuevo."
    else -> mensaje
}
