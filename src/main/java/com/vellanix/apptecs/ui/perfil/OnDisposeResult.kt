/*
 * Removes a lifecycle observer from its owner when a Compose disposable effect ends, so it stops
 * receiving lifecycle events.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class OnDisposeResult(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
