package com.vellanix.apptecs.ui.perfil

/** Gate de salida. Reintentables bloquean; permanentes solo se confirman, porque se DESCARTAN al cerrar. */
fun decisionSalida(reintentables: Int, permanentes: Int): DecisionSalida = when {
    // Retryable items are checked first, so they block even when permanent ones also exist; those
    // then only add a paragraph.
    reintentables > 0 -> DecisionSalida.BLOQUEAR
    permanentes > 0 -> DecisionSalida.CONFIRMAR_DESCARTE
    else -> DecisionSalida.CERRAR
}

/** Texto del gate (nulo si no hay nada pendiente → se sale sin preguntar).
 * Para Bloquear: conectarse.
 * Para Descartar: confirmar que se descartarán */
fun mensajeSalida(reintentables: Int, permanentes: Int): String? = when (decisionSalida(reintentables, permanentes)) {
    DecisionSalida.CERRAR -> null
    DecisionSalida.BLOQUEAR -> buildString {
        append("Tienes ").append(reintentables).append(" ").append(cosas(reintentables))
        append(" sin enviar (fotos, comentarios…). Conéctate a internet y espera a que se envíen antes de cerrar sesión.")
        if (permanentes > 0) {
            append("\n\nAdemás, ").append(permanentes).append(" ").append(cosas(permanentes))
            append(" ").append(noSePudo(permanentes)).append(" al cerrar sesión.")
        }
    }
    DecisionSalida.CONFIRMAR_DESCARTE -> buildString {
        append(permanentes).append(" ").append(cosas(permanentes)).append(" ")
        append(noSePudo(permanentes)).append(".")
    }
}

fun accionColaAlLogin(duenoGuardado: Int?, idNuevo: Int, hayCola: Boolean): AccionCola = when {
    !hayCola -> AccionCola.NADA
    // A null or non-positive stored owner never matches, so matching zero ids still discard.
    duenoGuardado != null && duenoGuardado > 0 && duenoGuardado == idNuevo -> AccionCola.REINTENTAR
    else -> AccionCola.DESCARTAR
}

/** Teléfono para el menú: con más de 4 dígitos solo se muestran los 4 últimos;
 * si no, el texto recortado. Null si vacío. */
fun telefonoMenu(t: String?): String? {
    // Only digits count: "+34 612 345 678" gives "… 5678", while "12-34" has four digits and is
    // shown trimmed as typed.
    val d = (t ?: "").filter { it.isDigit() }
    return when {
        t.isNullOrBlank() -> null
        d.length > 4 -> "… ${d.takeLast(4)}"
        else -> t.trim()
    }
}

private fun cosas(n: Int) = if (n == 1) "cosa" else "cosas"
private fun noSePudo(n: Int) = if (n == 1) "no se pudo enviar y se va a descartar"
else "no se pudieron enviar y se van a descartar"
