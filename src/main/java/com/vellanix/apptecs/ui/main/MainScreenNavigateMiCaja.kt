/*
 * Callback that opens "mi_caja", reusing it if it already tops the stack.
 */
package com.vellanix.apptecs.ui.main

import androidx.navigation.NavHostController

internal class MainScreenNavigateMiCaja(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("mi_caja") { launchSingleTop = true }
    }
}
