/*
 * Callback that stores the r value of a FilaBono.Rapida row into the shared apelandoRapidez state.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

private data class ApelarRapidaAction(
    val f: FilaBono,
    val apelandoRapidez: MutableState<RapidezBonoDto?>,
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException for any other FilaBono subtype.
        apelandoRapidez.value = (f as FilaBono.Rapida).r
    }
}
