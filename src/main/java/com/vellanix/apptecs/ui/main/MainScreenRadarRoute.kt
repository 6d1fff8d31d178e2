/*
 * Shows RadarScreen as a route, forwarding the Int-taking onOpenRadarDetalle callback unchanged;
 * the animation scope and back-stack entry are never read.
 */
package com.vellanix.apptecs.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.vellanix.apptecs.ui.radar.RadarScreen

internal class MainScreenRadarRoute(
    private val onOpenRadarDetalle: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        RadarScreen(
            onOpenRadarDetalle = onOpenRadarDetalle
        )
    }
}
