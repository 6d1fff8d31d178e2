/*
 * Wraps the equipment card body in a full-width Material Card so it can serve as a lazy list item.
 * Every constructor value is forwarded unchanged to EquiposTabCardContent.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.vellanix.apptecs.data.api.dto.PasosResponse

private class EquiposTabItemContent(
    private val esInstalacion: Boolean,
    private val esReparacion: Boolean,
    private val vm: EquiposTabViewModel,
    private val pasosCe: MutableState<PasosResponse?>,
    private val mostrarCambiarEquipo: MutableState<Boolean>,
    private val etiquetaTxt: MutableState<String>,
    private val state: State<EquiposUiState>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            // A new EquiposTabCardContent is built on each composition and invoked at once, with
            // the Card's ColumnScope as its argument.
            EquiposTabCardContent(
                esInstalacion,
                esReparacion,
                vm,
                pasosCe,
                mostrarCambiarEquipo,
                etiquetaTxt,
                state
            )(this)
        }
    }
}
