/*
 * Shows one fixed snackbar text and suspends the caller until the snackbar is dismissed.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPonerCeMessage(snack: SnackbarHostState) {
    snack.showSnackbar("Cierre puesto. La fibra quedó en dos tramos fusionados.")
}
