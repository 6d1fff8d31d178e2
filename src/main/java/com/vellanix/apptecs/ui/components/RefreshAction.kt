package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Botón TopAppBar que muestra **spinner** mientras `loading = true`, y queda
 * deshabilitado durante la carga.
 *
 * Al ser un IconButton normal, el icono hereda el color de contenido del
 * contenedor; el progress usa onPrimary.
 */
@Composable
fun RefreshAction(
    loading: Boolean,
    onClick: () -> Unit,
) {
    // Disabling the button during loading blocks repeat taps while a refresh is still running.
    IconButton(
        onClick = onClick,
        enabled = !loading,
    ) {
        if (loading) {
            // The 2dp padding inside the 20dp size leaves a 16dp spinner. Its colour is fixed to
            // onPrimary, while the icon inherits the content colour.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(20.dp)
                    .padding(2.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary,
            )
        } else {
            Icon(Icons.Filled.Refresh, contentDescription = "Actualizar")
        }
    }
}
