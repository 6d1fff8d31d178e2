/*
 * Renders the router card as a lazy list item, passing the latest Ui snapshot and two callbacks
 * built around the view model.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Item de la lista con la tarjeta del router.
 */
class RouterCardItem(
    private val vm: AntenaViewModel,
    private val ui: State<AntenaViewModel.Ui>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading ui.value here makes this item recompose whenever the shared state changes.
        RouterCard(
            ui = ui.value,
            onEditar = RouterCardOnClick(vm),
            onTorreChange = RouterCardOnSelect(vm)
        )
    }
}
