/*
 * Lazy-list item that renders the week selector for d and routes its three actions to the view
 * model.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

internal data class SelectorSemanaItem(
    val d: MisBonosResponse,
    val esActual: Boolean,
    val vm: MisBonosViewModel,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SelectorSemana(
            d = d,
            esActual = esActual,
            onAtras = { vm.moverSemana(-7) },
            onAdelante = { vm.moverSemana(+7) },
            onSemanaActual = vm::semanaActual,
        )
    }
}
