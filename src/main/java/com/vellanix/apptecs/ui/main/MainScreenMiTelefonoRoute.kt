/*
 * Shows MiTelefonoScreen as a route; the animation scope and back-stack entry go unused, and its
 * only action, going back, pops the shared NavHostController's back stack.
 */
package com.vellanix.apptecs.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.vellanix.apptecs.ui.perfil.MiTelefonoScreen

internal class MainScreenMiTelefonoRoute(
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        MiTelefonoScreen(onBack = { nav.popBackStack() })
    }
}
