/*
 * Copies each emitted Vivo value into the vivo field of the view model's UI state, replacing the
 * previous value.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.Vivo

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class VivoCollector(private val model: AntenaViewModel) : FlowCollector<Vivo> {
    override suspend fun emit(value: Vivo) {
        model._ui.update { state -> state.copy(vivo = value) }
    }
}
