/*
 * A Boolean callback that forwards each received value, with the held sellando state, to
 * setSellando.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

internal class SellandoSetter(
    private val sellando: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setSellando(sellando, value)
    }
}
