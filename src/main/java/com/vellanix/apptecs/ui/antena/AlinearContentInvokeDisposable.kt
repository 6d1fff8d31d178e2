/*
 * Disposable effect result that calls liberarAlTerminar on the given VozAlinear player when
 * disposed.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.DisposableEffectResult

class AlinearContentInvokeDisposable(
    private val player: VozAlinear
) : DisposableEffectResult {
    override fun dispose() {
        player.liberarAlTerminar()
    }
}
