/*
 * Failure callback that raises the failure-notice flag and then sets the mode state to 1, in that
 * order.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SitioRacksAvisoFallo(
    val avisoFallo: MutableState<Boolean>,
    val modo: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setAvisoFalloState(avisoFallo, true)
        setModoState(modo, 1)
    }
}
