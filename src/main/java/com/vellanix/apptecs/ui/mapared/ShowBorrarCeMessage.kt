/*
 * Shows a snackbar after a deletion. It picks the longer text only when response.cable_unido is
 * not null, and suspends until the snackbar is dismissed.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState
import com.vellanix.apptecs.data.api.dto.CePasoResponse

internal suspend fun showBorrarCeMessage(
    snack: SnackbarHostState,
    response: CePasoResponse
) {
    snack.showSnackbar(
        if (response.cable_unido != null) "Cierre borrado. La fibra quedó unida otra vez." else "Cierre borrado."
    )
}
