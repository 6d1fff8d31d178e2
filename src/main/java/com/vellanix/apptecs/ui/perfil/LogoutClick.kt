/*
 * Callback that passes false to setPreguntarSalida, then launches logoutAndNotify in scope with
 * the captured context and onLogout.
 */
package com.vellanix.apptecs.ui.perfil

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutClick(
    private val scope: CoroutineScope,
    private val preguntarSalida: MutableState<Boolean>,
    private val context: Context,
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        setPreguntarSalida(preguntarSalida, false)
        // Runs asynchronously, so invoke returns before onLogout is called.
        scope.launch { logoutAndNotify(context, onLogout) }
    }
}
