package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState

@Composable
@Suppress("NonSkippableComposable")
internal fun MisBonosResetTab(esActual: Boolean, tab: MutableIntState) {
    // Fuera de la semana actual, la pestaña 2 vuelve a la 0.
    LaunchedEffect(esActual) { if (!esActual && tab.intValue == 2) tab.intValue = 0 }
}
