package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableIntState

/**
 * Callback that reads the intento counter and writes back one more, so 0 becomes 1.
 */
internal class SitioRacksIncrementoIntento(
    val intento: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setIntentoState(intento, getIntentoState(intento) + 1)
    }
}
