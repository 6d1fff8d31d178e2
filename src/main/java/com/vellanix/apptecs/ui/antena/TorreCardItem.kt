package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Item de la lista con la tarjeta de torre.
 */
class TorreCardItem(
    private val ui: State<AntenaViewModel.Ui>
) {
    /**
     * Display only: no view model is held, so this card exposes no actions.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        TorreCard(ui = ui.value)
    }
}
