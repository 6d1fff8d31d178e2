/*
 * Draws a back-arrow icon button as a composable slot that calls onBack when tapped.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // onBack is passed to onClick unchanged, so each tap invokes it once.
        IconButton(onClick = onBack) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
