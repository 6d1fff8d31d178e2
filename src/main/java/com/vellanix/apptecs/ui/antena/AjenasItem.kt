/*
 * Renders the ajenas header, giving it the list size as its total and the current verAjenas value.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Cabecera de las redes ajenas con el conmutador para mostrarlas.
 */
class AjenasItem(
    private val ajenas: List<AntenaViewModel.RedUi>,
    private val verAjenas: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AjenasHeader(
            total = ajenas.size,
            verAjenas = verAjenas.value,
            onToggle = remember(verAjenas) { ToggleVerAjenasAction(verAjenas) }
        )
    }
}
