/*
 * Lazy-list item that draws CatalogoCard from the Ui snapshot given at construction; the item
 * scope goes unused.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CatalogoCardItem(
    private val ui: AntenaViewModel.Ui,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        CatalogoCard(ui)
    }
}
