/*
 * Lazy-list item that renders AvisoApelar with the response and both appealable lists, and scrolls
 * the list to a fixed row when the user chooses to see how to appeal. The scroll runs in a
 * coroutine launched in the supplied scope because animateScrollToItem suspends while it animates.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * indicePrimeraFila is the item index in lista that the scroll targets.
 */
internal data class AvisoApelarItem(
    val d: MisBonosResponse,
    val perdidasApelables: List<GarantiaBonoDto>,
    val rapidezApelables: List<RapidezBonoDto>,
    val scope: CoroutineScope,
    val lista: LazyListState,
    val indicePrimeraFila: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        AvisoApelar(
            d = d,
            perdidasApelables = perdidasApelables,
            rapidezApelables = rapidezApelables,
            onVerComoApelar = {
                scope.launch {
                    // Animates rather than jumps to the target item.
                    lista.animateScrollToItem(indicePrimeraFila)
                }
            },
        )
    }
}
