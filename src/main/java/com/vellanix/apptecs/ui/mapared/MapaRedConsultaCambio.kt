/*
 * Change callback for the search text that passes every new value to setConsulta.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState

class MapaRedConsultaCambio(
    private val consulta: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        setConsulta(consulta, it)
    }
}
