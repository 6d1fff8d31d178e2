/*
 * Each call returns a new Compose MutableState holding an empty string, so callers never share one
 * instance.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MapaRedScreenConsultaState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
