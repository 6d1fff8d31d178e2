/*
 * Stores the absolute paths of the given files through setRutasAvance as a new ArrayList in the
 * same order; an empty list stores an empty ArrayList.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import java.io.File

internal class RutasAvanceSetter(
    private val rutasAvance: MutableState<ArrayList<String>>
) : (List<File>) -> Unit {
    override fun invoke(list: List<File>) {
        setRutasAvance(rutasAvance, ArrayList(list.map { it.absolutePath }))
    }
}
