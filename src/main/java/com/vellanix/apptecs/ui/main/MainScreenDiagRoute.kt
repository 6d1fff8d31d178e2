/*
 * Adapts DiagScreen to a route call that takes an animation scope and a back-stack entry; neither
 * is read, so the screen depends only on the two callbacks given at construction.
 */
package com.vellanix.apptecs.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.vellanix.apptecs.ui.main.tabs.DiagScreen

internal class MainScreenDiagRoute(
    private val onOpenWifi: () -> Unit,
    private val onOpenAntena: () -> Unit
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        DiagScreen(
            onOpenWifi = onOpenWifi,
            onOpenAntena = onOpenAntena
        )
    }
}
