/*
 * Renders CajaScreen for a back-stack entry, reading its "id" and "sec" arguments and wiring back
 * and open-other-caja actions to the shared NavHostController.
 */
package com.vellanix.apptecs.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.vellanix.apptecs.ui.mapared.caja.CajaScreen

internal class MainScreenCajaRoute(
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A null arguments bundle yields -1, and a missing section falls back to "dentro".
        val cajaId = backStackEntry.arguments?.getInt("id") ?: -1
        val sec = backStackEntry.arguments?.getString("sec") ?: "dentro"

        CajaScreen(
            cajaId = cajaId,
            seccion = sec,
            onBack = { nav.popBackStack() },
            onAbrirCaja = { otherId -> nav.navigate("mapared_caja/$otherId/dentro") }
        )
    }
}
