package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

/**
 * Listener del onClick del botón dentro del AlertDialog de confirmación.
 * Cierra el dialog y arranca el diagnóstico pasando `false`.
 */
internal class StartDiagnosticClick(
    private val vm: DiagViewModel,
    private val showMobileDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMobileDialog.value = false
        // Same flow as StartMobileDiagnosticClick, except it passes false to iniciarDiagnostico.
        vm.iniciarDiagnostico(false)
    }
}
