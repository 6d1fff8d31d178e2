package com.vellanix.apptecs.ui.detalle.tabs

import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri

/** Acción de galería: lanza el selector con filtro de imágenes. */
internal class AbrirGaleria(private val launcher: ManagedActivityResultLauncher<String, List<Uri>>) : () -> kotlin.Unit {
    override fun invoke() {
        // The image MIME filter limits the picker; results arrive as a list of Uris.
        launcher.launch("image/*")
    }
}
