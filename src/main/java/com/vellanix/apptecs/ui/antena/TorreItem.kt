/*
 * Renders a lazy list item that shows TorreCard for the given UI state.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class TorreItem(private val ui: AntenaViewModel.Ui) {
    @Composable
    fun LazyItemScope.Content() {
        TorreCard(ui)
    }
}
