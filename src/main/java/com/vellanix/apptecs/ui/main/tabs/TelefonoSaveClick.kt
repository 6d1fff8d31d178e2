/*
 * Click handler that hands the phone input's value at click time to onSave, without changing it.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

internal class TelefonoSaveClick(
    private val onSave: (String) -> Unit,
    private val input: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onSave(input.value)
    }
}
