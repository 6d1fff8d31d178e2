/*
 * Unregisters the listener from the SensorManager when the composition effect is disposed, so
 * readings stop reaching it.
 */
package com.vellanix.apptecs.ui.antena

import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult

class RumboTelefonoDisposable(
    private val sm: SensorManager,
    private val listener: SensorEventListener
) : DisposableEffectResult {
    override fun dispose() {
        sm.unregisterListener(listener)
    }
}
