/*
 * Each call returns a new masOpciones flag starting at false, which MasOpcionesItem shows with
 * ExpandMore.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MasOpcionesStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
