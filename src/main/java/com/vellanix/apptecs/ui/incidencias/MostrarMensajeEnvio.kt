/*
 * Handles the result of a send: it clears the sending flag, leaves edit mode only when the send
 * succeeded, and shows the message in a snackbar.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MostrarMensajeEnvio(
    private val scope: CoroutineScope,
    private val enviando: MutableState<Boolean>,
    private val editando: MutableState<IncidenciaComentarioDto?>,
    private val snackbar: SnackbarHostState
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, msg: String) {
        enviando.value = false
        if (ok) editando.value = null
        // Because showSnackbar suspends, it is launched in the given scope rather than called
        // directly from this non-suspending callback.
        scope.launch { snackbar.showSnackbar(msg) }
    }
}
