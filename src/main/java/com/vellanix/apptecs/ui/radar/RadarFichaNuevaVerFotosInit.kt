/*
 * Each invoke creates a separate MutableState set to false; callers never share the same flag.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RadarFichaNuevaVerFotosInit : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
