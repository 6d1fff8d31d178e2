/*
 * Wraps BuscandoCard as a lazy-list item; it needs only the screen state and no view-model
 * callbacks.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class BuscandoItem(

        private val ui: Ui,

        ) {

    @Composable
    operator fun LazyItemScope.invoke() = BuscandoCard(ui)

}
