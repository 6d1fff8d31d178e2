package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * onDispose del DisposableEffect del LifecycleEventObserver.
 * Libera el `observer` registrado en el `LifecycleOwner` cuando la
 * composición sale.
 */
class RemoveObserverOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Without this, the observer stays registered and keeps getting lifecycle events after the
        // composition is gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
