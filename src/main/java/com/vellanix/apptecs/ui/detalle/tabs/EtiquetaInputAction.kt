package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

/**
 * Nine digits always fit an Int (999999999 < 2147483647), so later parsing cannot overflow.
 */
private class EtiquetaInputAction(
    private val etiquetaTxt: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(
        it: String,
    ) {
        // Keep only digits, at most 9 of them
        etiquetaTxt.value = it.filter { c -> c.isDigit() }.take(9)
    }
}
