/*
 * Builds each lazy-list row for the ajenas networks by index and draws it with FilaRed. Choosing a
 * row calls enganchar with the current ui, vm, the shared elegida state and that network.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RedItemsContent(
    private val ajenas: List<AntenaViewModel.RedUi>,
    private val ui: AntenaViewModel.Ui,
    private val vm: AntenaViewModel,
    private val elegida: MutableState<AntenaViewModel.RedUi?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // The index must lie in 0 until ajenas.size; any other value throws
        // IndexOutOfBoundsException.
        val red = ajenas[index]
        FilaRed(
            red = red,
            ui = ui,
            onElegir = { enganchar(ui, vm, elegida, red) },
            onReintentar = { },
        )
    }
}
