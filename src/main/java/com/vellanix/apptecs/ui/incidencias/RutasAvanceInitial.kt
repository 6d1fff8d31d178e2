/*
 * Creates a fresh state holding an empty ArrayList of path strings, passed to both click handlers
 * as rutasAvance.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.ArrayList

internal object RutasAvanceInitial : () -> MutableState<ArrayList<String>> {
    override fun invoke(): MutableState<ArrayList<String>> = mutableStateOf(arrayListOf())
}
