package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposer del DisposableEffect del diagnóstico.
 * Si al salir de la composición el VM sigue running, dispara
 * `vm.cancelar()`.
 */
class CancelOnDispose(
    private val vm: DiagViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Only an active run is cancelled, so leaving after it finishes does nothing.
        if (vm.state.value.running) {
            vm.cancel()
        }
    }
}
