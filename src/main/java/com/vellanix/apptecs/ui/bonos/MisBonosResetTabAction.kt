/*
 * Callback that sets the shared tab state back to tab 0, whatever tab was selected.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableIntState

@Suppress("RedundantConstructorKeyword")
internal class MisBonosResetTabAction(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 0
    }
}
