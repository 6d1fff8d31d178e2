/*
 * Saves the typed tag on the view model only when the text parses as a whole number.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class GuardarEtiquetaAction(
    private val etiquetaTxt: MutableState<String>,
    private val vm: EquiposTabViewModel,
) : Function0<Unit> {
    override fun invoke() {
        val etiqueta: Int? = etiquetaTxt.value.toIntOrNull()
        // Text that doesn't parse, including numbers beyond Int range, saves nothing.
        if (etiqueta != null) {
            vm.guardarEtiqueta(etiqueta)
        }
    }
}
