/*
 * Renders one Tab per label in list order. A tab is selected when the shared tab state equals its
 * index, and clicking it stores that index.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

@Composable
internal fun SitioRacksTabs(
    etiquetas: List<String>,
    tab: MutableIntState,
) {
    etiquetas.forEachIndexed { i, t ->
        Tab(
            selected = getTabState(tab) == i,
            onClick = remember(i) { SitioRacksSelectTab(i, tab) },
            text = {
                SitioRacksTabLabel(t)
            },
        )
    }
}
