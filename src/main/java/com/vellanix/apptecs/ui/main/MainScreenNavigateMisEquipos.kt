/*
 * Callback that opens "mis_equipos", reusing it if it already tops the stack.
 */
package com.vellanix.apptecs.ui.main

import androidx.navigation.NavHostController

internal class MainScreenNavigateMisEquipos(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("mis_equipos") { launchSingleTop = true }
    }
}
