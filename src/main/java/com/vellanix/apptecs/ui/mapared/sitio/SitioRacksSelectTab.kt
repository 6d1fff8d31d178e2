package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableIntState

/**
 * Click callback that, when invoked, writes its fixed index into the shared tab state.
 */
internal class SitioRacksSelectTab(
    val index: Int,
    val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setTabState(tab, index)
    }
}
