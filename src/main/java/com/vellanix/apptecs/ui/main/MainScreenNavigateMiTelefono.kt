/*
 * Callback that opens "mi_telefono", reusing it if it already tops the stack.
 */
package com.vellanix.apptecs.ui.main

import androidx.navigation.NavHostController

internal class MainScreenNavigateMiTelefono(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("mi_telefono") { launchSingleTop = true }
    }
}
