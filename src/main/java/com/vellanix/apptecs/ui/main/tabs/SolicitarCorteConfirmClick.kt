/*
 * Click handler that passes the trimmed observations to onConfirm, or null when nothing meaningful
 * was typed.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

internal class SolicitarCorteConfirmClick(
    private val onConfirm: (String?) -> Unit,
    private val observaciones: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // For example, " ok " becomes "ok", and "   " becomes null.
        onConfirm(observaciones.value.trim().ifBlank { null })
    }
}
