package com.vellanix.apptecs.ui.incidencias

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Resultado del envío del comentario. `cerrar` oculta la hoja de actividad. Si el envío quedó
// encolado, Snackbar indefinido con "Entendido" (se queda hasta que toquen).
internal class EnvioComentarioResultado(
    private val scope: CoroutineScope,
    private val enviando: MutableState<Boolean>,
    private val mostrarActividad: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) : Function3<Boolean, String, Boolean, Unit> {
    override fun invoke(cerrar: Boolean, msg: String, encolado: Boolean) {
        // This is cleared before the snackbar because showSnackbar suspends until dismissal, which
        // for Indefinite waits on the user.
        enviando.value = false
        if (cerrar) mostrarActividad.value = false
        // showSnackbar is suspending and invoke is not, so it runs in the given scope.
        scope.launch {
            if (encolado) {
                snackbar.showSnackbar(
                    message = msg,
                    actionLabel = "Entendido",
                    duration = SnackbarDuration.Indefinite,
                )
            } else {
                // This uses the default short duration, with no action button.
                snackbar.showSnackbar(msg)
            }
        }
    }
}
