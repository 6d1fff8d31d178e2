/*
 * Object form of a no-argument callback that passes true to setMenu for the shared menu state.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

internal class AbrirMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setMenu(menu, true)
}
