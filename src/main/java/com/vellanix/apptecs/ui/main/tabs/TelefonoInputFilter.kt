package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

internal class TelefonoInputFilter(
    private val input: MutableState<String>
) : (String) -> Unit {
    /**
     * For example, "(55) 1234-5678 90" has 12 digits and becomes "5512345678".
     */
    override fun invoke(it: String) {
        // Keep digits only, at most 10 of them
        input.value = it.filter { c -> c.isDigit() }.take(10)
    }
}
