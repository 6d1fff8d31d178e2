/*
 * Shows the profile's log-out button and, when pending sends call for it, a confirmation dialog
 * before logging out. The counts of retryable and permanent pending items come from
 * PendingRepository as Compose state. decisionSalida turns those counts into a decision, and only
 * CERRAR logs out at once. The dialog's open flag is saved with rememberSaveable, and the state
 * object itself is passed to the dialog buttons so they can close it.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.vellanix.apptecs.data.auth.LogoutHelper
import com.vellanix.apptecs.data.sync.PendingRepository
import com.vellanix.apptecs.ui.perfil.DecisionSalida
import com.vellanix.apptecs.ui.perfil.decisionSalida
import com.vellanix.apptecs.ui.perfil.mensajeSalida

import kotlinx.coroutines.launch

/**
 * Contenido del `item { ... }` de cierre de sesión dentro del perfil.
 * Si quedan envíos pendientes, pide confirmación antes de cerrar la sesión.
 */
@Composable
internal fun LazyItemScope.PerfilScreenItemContent(
    context: Context,
    onLogout: () -> Unit,
) {
    val scope = rememberCoroutineScope()

    // Keyed on context, so the repository is rebuilt only when the context changes.
    val repo = remember(context) { PendingRepository(context) }

    // Both counts read 0 until their flows emit for the first time.
    val reintentables: Int by repo.observeReintentables()
        .collectAsStateWithLifecycle(0)
    val permanentes: Int by repo.observePermanentes()
        .collectAsStateWithLifecycle(0)

    // The state object is kept, not just its value, so the button composables can clear the flag.
    val preguntarSalidaState = rememberSaveable { mutableStateOf(false) }
    var preguntarSalida by preguntarSalidaState

    if (preguntarSalida) {
        val decision = decisionSalida(reintentables, permanentes)
        // If the counts change so that no confirmation is needed while the dialog is open, the
        // flag is cleared and the dialog goes away on the next recomposition.
        if (decision == DecisionSalida.CERRAR) preguntarSalida = false
        AlertDialog(
            onDismissRequest = { preguntarSalida = false },
            confirmButton = {
                SalidaButtons(decision, repo, preguntarSalidaState, context, scope, onLogout)
            },
            dismissButton = { CancelarSalidaButton(preguntarSalidaState) },
            title = { Text("Cerrar sesión") },
            text = { Text(mensajeSalida(reintentables, permanentes) ?: "") },
        )
    }

    OutlinedButton(
        onClick = {
            if (decisionSalida(reintentables, permanentes) != DecisionSalida.CERRAR) {
                // Any decision other than CERRAR opens the dialog instead of logging out.
                preguntarSalida = true
            } else {
                scope.launch {
                    // Local data is cleared before onLogout is called.
                    LogoutHelper.clearAll(context)
                    onLogout()
                }
            }
        },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
        ),
    ) {
        Text("Cerrar sesión")
    }
}
