/*
 * Chooses the confirm action of the exit dialog from the DecisionSalida value. When exit is
 * blocked, it only offers to retry the pending sends. Otherwise it closes the dialog, clears
 * stored data and then calls onLogout.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.auth.LogoutHelper
import com.vellanix.apptecs.data.sync.PendingRepository
import com.vellanix.apptecs.ui.perfil.DecisionSalida
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SalidaButtons(
    decision: DecisionSalida,
    pendRepo: PendingRepository,
    preguntarSalida: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    onLogout: () -> Unit
) {
    // Con pendientes que bloquean la salida, solo se reintenta el envío
    if (decision == DecisionSalida.BLOQUEAR) {
        // The dialog stays open here, and the retry runs in the caller's scope.
        TextButton(onClick = {
            scope.launch { pendRepo.retryAll() }
        }) {
            Text("Reintentar ahora")
        }
    } else {
        // The dialog flag is cleared before the coroutine starts, and onLogout runs only after
        // clearAll finishes in that same coroutine.
        TextButton(onClick = {
            preguntarSalida.value = false
            scope.launch {
                LogoutHelper.clearAll(context)
                onLogout()
            }
        }) {
            Text("Sí, salir")
        }
    }
}
