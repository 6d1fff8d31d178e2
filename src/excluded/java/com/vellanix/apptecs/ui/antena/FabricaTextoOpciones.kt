/*
 * Renders the label of a row button that shows or hides extra options, reading the flag from the
 * given state.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class FabricaTextoOpciones(
    private val verDelegate: MutableState<Boolean>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The flag is read during composition, so a change to the state recomposes the label into
        // its other text.
        if (getVerOpciones(verDelegate)) {
            Text("Ocultar más opciones")
        } else {
            Text("Más opciones")
        }
    }
}
