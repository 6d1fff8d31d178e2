/*
 * Back button for the vehicle screen: invoking it composes an icon button that runs the stored
 * onBack on tap.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class MiVehiculoBackIcon(
  private val onBack: () -> Unit
) {
  @Composable
  operator fun invoke() {
    IconButton(onClick = onBack) {
      // contentDescription gives the arrow icon its accessibility label.
      Icon(androidx.compose.material.icons.Icons.Outlined.ArrowBack, contentDescription = "Atrás")
    }
  }
}
