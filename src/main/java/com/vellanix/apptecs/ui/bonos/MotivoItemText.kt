/*
 * Composable callback that renders one reason label, v, as plain text.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MotivoItemText(
    private val v: String,
) : @Composable () -> Unit {
    @Composable override fun invoke() { Text(v) }
}
