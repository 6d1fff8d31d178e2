/*
 * Shows the snackbar for a send result, choosing between a sticky queued notice and a short
 * success or error message.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.material3.SnackbarDuration

internal suspend fun enviarAvanceMensaje(
    snackbar: androidx.compose.material3.SnackbarHostState,
    msg: String,
    encolado: Boolean,
    ok: Boolean,
    tipo: String,
) {
    if (encolado) {
        // Encolado: aviso Indefinite con accion "Entendido", no se cierra solo.
        snackbar.showSnackbar(
            message = msg,
            actionLabel = "Entendido",
            duration = SnackbarDuration.Indefinite,
        )
    } else {
        // On success the text depends on tipo: "Restauracion" gives "Listo, avisamos a la
        // oficina", anything else "Avance enviado"; on failure msg is shown as given.
        val m = if (ok) {
            if (tipo == "Restauracion") "Listo, avisamos a la oficina" else "Avance enviado"
        } else msg
        snackbar.showSnackbar(m)
    }
}
