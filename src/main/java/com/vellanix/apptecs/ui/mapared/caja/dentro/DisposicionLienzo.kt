/*
 * Disposes a canvas effect: detaches the lifecycle observer from its owner, then pauses the
 * MapView and releases it from CallesPaquete, skipping both map steps when view is null.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vellanix.apptecs.data.calles.CallesPaquete
import org.osmdroid.views.MapView

/**
 * Libera el observer y pausa/suelta el MapView al desmontar la vista.
 */
internal class DisposicionLienzo(
    private val dueno: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val view: MapView?,
    private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        dueno.lifecycle.removeObserver(observer)
        view?.let { mv ->
            runCatching { mv.onPause() }
            // Reached even if onPause throws, because runCatching absorbs that failure.
            CallesPaquete.soltar(mv)
        }
    }
}
