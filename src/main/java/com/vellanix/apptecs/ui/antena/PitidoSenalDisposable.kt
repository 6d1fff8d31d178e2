/*
 * Releases the optional ToneGenerator when the effect is disposed; a null generator is skipped.
 */
package com.vellanix.apptecs.ui.antena

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult

class PitidoSenalDisposable(
    private val tone: ToneGenerator?
) : DisposableEffectResult {
    override fun dispose() { tone?.release() }
}
