/*
 * Lazy-list item that shows the tab selector only when esActual is true and otherwise emits
 * nothing.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

internal data class SelectorPestanasItem(
    val esActual: Boolean,
    val tabActiva: Int,
    val d: MisBonosResponse,
    val tabState: MutableIntState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        if (esActual) {
            SelectorPestanas(
                valor = tabActiva,
                enCursoCount = d.en_curso.size,
                onCambiar = { tabState.intValue = it },
            )
        }
    }
}
