/*
 * Text-change callback that enforces a 2000-character limit on the shared text.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

internal class LimitarTextoAction(
    private val texto: MutableState<String>,
) : (String) -> Unit {
    /**
     * Input longer than the limit is dropped whole, not cut down. A 2001-character value leaves
     * the previous text unchanged.
     */
    override fun invoke(it: String) { if (it.length <= 2000) { setTexto(texto, it) } }
}
