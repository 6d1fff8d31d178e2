/*
 * Value-change callback that writes each new text into the shared textoAvance state.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

internal class TextoAvanceUpdater(private val textoAvance: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        textoAvance.value = it
    }
}
