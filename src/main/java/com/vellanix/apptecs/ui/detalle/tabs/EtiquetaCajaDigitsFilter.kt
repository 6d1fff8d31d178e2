/*
 * Text change handler that stores only digits in the shared state, capped at nine.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class EtiquetaCajaDigitsFilter(private val txt: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // For example, "12a-34567890" becomes "123456789", because non-digits are removed before
        // the cut to nine.
        txt.value = it.filter(Char::isDigit).take(9)
    }
}
