/*
 * Callback used by lazy list items that, when invoked, hands its equipment and the shared
 * open-equipment state to setAbiertoState.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.EquipoRackDto

internal class SitioRacksAbrirEquipoItem(
    val e: EquipoRackDto,
    val abierto: MutableState<EquipoRackDto?>,
) : () -> Unit {
    override fun invoke() {
        setAbiertoState(abierto, e)
    }
}
