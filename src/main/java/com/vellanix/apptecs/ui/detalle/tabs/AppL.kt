/*
 * The getter reads the theme on each access, so it follows the current colour scheme and needs a
 * composable context.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Atajos a los colores del tema de la app. */
object AppL {
    val onSurfaceVariant: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
}
