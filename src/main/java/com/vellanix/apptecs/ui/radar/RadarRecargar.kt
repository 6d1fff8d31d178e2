package com.vellanix.apptecs.ui.radar

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * "Tick" global para pedir recargar el radar desde cualquier parte: cada [pedir] incrementa
 * el valor del tick para que quien lo observe recargue.
 */
object RadarRecargar {
    /**
     * Starts at 0; incrementing gives a new value, so StateFlow emits again.
     */
    val tick = MutableStateFlow(0)
    fun pedir() {
        tick.value = tick.value + 1
    }
}
