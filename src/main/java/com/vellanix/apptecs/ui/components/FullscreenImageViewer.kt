/*
 * Shows an image URL full screen inside a dialog, loaded by Coil's AsyncImage. The back gesture
 * and the close button both close it through the single onDismiss callback.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/** Foto a pantalla completa sobre fondo negro; se cierra con la X o con atrás. */
@Composable
fun FullscreenImageViewer(url: String, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog span the whole screen instead of the
    // platform's narrow default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // ContentScale.Fit keeps the whole photo visible, letterboxed on the black background.
            AsyncImage(
                model = url, contentDescription = "Foto ampliada", contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
            // Declared after the image so it is drawn on top of it inside the Box.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
            }
        }
    }
}
