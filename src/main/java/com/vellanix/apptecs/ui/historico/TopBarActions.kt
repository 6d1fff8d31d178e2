/*
 * Fills a row scope with a refresh action bound to the view model's load, passing the loading flag
 * read from the shared state on each recomposition.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.ui.components.RefreshAction

internal class TopBarActions(
    val vm: HistoricoViewModel,
    val stateDelegate: State<HistoricoState>
)

@Composable
internal operator fun TopBarActions.invoke(
    scope: RowScope
) {
    val s = stateDelegate.value
    RefreshAction(s.loading, vm::load)
}
