/*
 * Clear action for the search bar: it empties the query text, then drops focus from the field.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class MapaRedLimpiarAccion(
    private val focus: FocusManager,
    private val consulta: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        setConsulta(consulta, "")
        focus.clearFocus()
    }
}
