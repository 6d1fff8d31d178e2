package com.vellanix.apptecs.ui.detalle.tabs

/** Quita la foto de la lista de seleccionadas. */
private class QuitarFoto(
    private val fotos: androidx.compose.runtime.snapshots.SnapshotStateList<java.io.File>,
    private val f: java.io.File,
) : () -> kotlin.Unit {
    override fun invoke() {
        // Removes the first equal entry only; an absent file leaves the list unchanged.
        fotos.remove(f)
    }
}
