/*
 * Renders the phone save button's content: a small progress spinner while saving, otherwise the
 * "Guardar" label.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TelefonoSaveButtonContent(
    private val saving: Boolean
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (saving) {
            // The 16dp height and 2dp stroke keep the spinner small enough to take the label's
            // place in the row, and onPrimary keeps it visible on a primary-colored button.
            CircularProgressIndicator(modifier = Modifier.height(16.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        } else {
            Text("Guardar")
        }
    }
}
