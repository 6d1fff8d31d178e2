/*
 * Callback that stores the g value of a FilaBono.Garantia row into the shared apelando state.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

private data class ApelarGarantiaAction(
    val f: FilaBono,
    val apelando: MutableState<GarantiaBonoDto?>,
) : () -> Unit {
    override fun invoke() {
        // The cast throws for any other FilaBono subtype.
        apelando.value = (f as FilaBono.Garantia).g
    }
}
