package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

/**
 * Listener del onClick del botón dentro del AlertDialog de confirmación.
 * Simplemente cierra el dialog sin arrancar nada.
 */
internal class DismissMobileDialogClick(
    private val showMobileDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog; the view model is never touched.
        showMobileDialog.value = false
    }
}
