package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Toque: primero la CAJA vecina al nodo (abre su detalle) si viene el callback y hay
 * contexto; si no, el cable; si nada, limpia la selección.
 */
internal fun manejarToqueLienzo(
    offset: Offset, densidad: Float,
    onAbrirCaja: ((Int) -> Unit)?,
    a: Acomodo, ctxListo: MutableState<EscenaDentro.CtxListo?>, sel: MutableState<SelDentro?>,
) {
    // Touch pixels are divided by density before hit testing in vecinaEn and tocarMapa.
    val xPx = offset.x / densidad
    val yPx = offset.y / densidad
    val idCaja = if (onAbrirCaja != null) {
        try {
            leerCtxListo(ctxListo)?.ctx?.vecinaEn(xPx, yPx)
        } catch (_: Throwable) {
            null
        }
    } else null
    if (idCaja != null) {
        // The selection is cleared before the box detail opens.
        guardarSel(sel, null)
        onAbrirCaja?.invoke(idCaja)
        return
    }
    val hit = try {
        a.tocarMapa(xPx, yPx)
    } catch (_: Throwable) {
        null
    }
    // A hit without a cable, or no hit at all, clears the selection.
    guardarSel(sel, hit?.cable?.let { SelDentro.DeCable(it) })
}
