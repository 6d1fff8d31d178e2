/*
 * Renders the week selector as one lazy-list item. Its previous, next and today buttons are small
 * wrappers that forward to the view model, which moves the week by seven days or returns to the
 * current one.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

@Suppress("RedundantConstructorKeyword")
internal class MisBonosSelectorItem(
    private val response: MisBonosResponse,
    private val viewModel: MisBonosViewModel,
    private val state: State<MisBonosUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // Reading state.value here makes this item recompose when the UI state changes.
        val s = state.value
        SelectorSemana(
            response = response,
            esActual = s.fecha == null,
            onAnterior = MisBonosSemanaAnterior(viewModel),
            onSiguiente = MisBonosSemanaSiguiente(viewModel),
            onHoy = MisBonosSemanaActual(viewModel),
        )
    }
}
