/*
 * Draws the tab row for MisBonosUiState as a lazy-list item. A null fecha marks the current
 * period, and only then does a third tab appear. The selected index lives in tabDelegate: each
 * tab's click writes it, and leaving the current period resets it to 0.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

private class MisBonosTabsItem(
    private val stateDelegate: State<MisBonosUiState>,
    private val tabDelegate: MutableIntState,
    private val apelables: Int,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val esActual = stateDelegate.value.fecha == null
        // Runs again whenever esActual changes. When it becomes false, the index resets to 0
        // whichever tab was chosen, so a third-tab selection does not outlive its tab.
        LaunchedEffect(esActual) {
            if (!esActual) tabDelegate.intValue = 0
        }
        // The third tab only exists for the current period; fall back to the first one otherwise.
        val safeIndex = if (esActual || tabDelegate.intValue != 2) tabDelegate.intValue else 0
        // The row gets safeIndex, so an intValue of 2 outside the current period shows as 0. Each
        // tab's selected flag still compares against the raw intValue.
        TabRow(selectedTabIndex = safeIndex) {
            Tab(
                selected = tabDelegate.intValue == 0,
                onClick = { tabDelegate.intValue = 0 },
                text = {
                    Text("Asignadas (orden cronológico)")
                },
            )
            // A positive apelables adds the count to the label and colours it ROJO, so 3 gives
            // "Perdidas (3)"; zero keeps the plain label.
            Tab(
                selected = tabDelegate.intValue == 1,
                onClick = { tabDelegate.intValue = 1 },
                text = {
                    Text(
                        text = if (apelables > 0) "Perdidas ($apelables)" else "Perdidas",
                        color = if (apelables > 0) ROJO else Color.Unspecified,
                    )
                },
            )
            if (esActual) {
                Tab(
                    selected = tabDelegate.intValue == 2,
                    onClick = { tabDelegate.intValue = 2 },
                    text = { Text("Garantías ronda 2") },
                )
            }
        }
    }
}
