package com.vellanix.apptecs.ui.main.tabs

/**
 * Listener del onClick del icono de reinicio del TopBar. Delega
 * directamente al reset del view model.
 */
internal class ResetDiagnosticClick(
    private val vm: DiagViewModel
) : () -> Unit {
    override fun invoke() {
        // Holds no state of its own; all reset logic lives in vm.
        vm.reset()
    }
}
