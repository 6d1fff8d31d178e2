package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

/**
 * Listener del onClick del botón dentro del AlertDialog de diagnóstico
 * mobile.
 *
 * Cierra el dialog y arranca el diagnóstico pasando `true`.
 */
internal class StartMobileDiagnosticClick(
    private val vm: DiagViewModel,
    private val showMobileDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The dialog is hidden first, so it is already gone once the diagnostic starts.
        showMobileDialog.value = false
        vm.iniciarDiagnostico(true)
    }
}
