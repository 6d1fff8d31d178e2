/*
 * Flips the options flag in the given state by writing back the negation of its current value.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

private class FabricaAlternarVer(
    private val verDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setVerOpciones(verDelegate, !getVerOpciones(verDelegate))
    }
}
