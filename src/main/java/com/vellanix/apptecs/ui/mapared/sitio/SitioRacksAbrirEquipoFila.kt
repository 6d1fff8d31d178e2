/*
 * Click callback for a rack row that hands the row's equipment to setAbiertoState along with the
 * shared open-equipment state.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.EquipoRackDto
import com.vellanix.apptecs.data.api.dto.FilaRackDto

private class SitioRacksAbrirEquipoFila(
    val f: FilaRackDto,
    val abierto: MutableState<EquipoRackDto?>,
) : () -> Unit {
    override fun invoke() {
        // Passes the row's equipo rather than the row itself, because the shared state holds an
        // EquipoRackDto.
        setAbiertoState(abierto, f.equipo)
    }
}
