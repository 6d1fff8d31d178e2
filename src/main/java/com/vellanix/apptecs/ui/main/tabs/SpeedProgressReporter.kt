/*
 * Receives speedtest progress callbacks and copies each one into the model's state, leaving the
 * other fields unchanged.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.SpeedtestProgress

class SpeedProgressReporter(private val model: DiagViewModel) : (SpeedtestProgress) -> Unit {
    override fun invoke(progress: SpeedtestProgress) {
        model._state.value = model._state.value.copy(speedtestProgress = progress)
    }
}
