/*
 * Click handler that sets the shared modo state to 1, the Imagen segment's selected value.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableIntState

internal class SitioRacksImageModeClick(
    private val modo: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        modo.intValue = 1
    }
}
