/*
 * Each call returns a new Compose MutableState that starts at true, so callers never share one
 * instance.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MapaRedScreenVerSitiosState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
