/*
 * A singleton factory that makes a new Boolean state set to false on each call, so every caller
 * gets its own flag.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.internal.Lambda

internal object MapaTabDibujoIniciado : Lambda<MutableState<Boolean>>(0), Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
