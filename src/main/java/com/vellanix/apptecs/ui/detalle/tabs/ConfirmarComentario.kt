package com.vellanix.apptecs.ui.detalle.tabs

/**
 * Botón "Enviar": despacha el comentario (sin espacios al inicio y al final)
 * y una copia de las fotos seleccionadas a `onConfirm`.
 */
private class ConfirmarComentario(
    private val onConfirm: (String, List<java.io.File>) -> kotlin.Unit,
    private val fotos: androidx.compose.runtime.snapshots.SnapshotStateList<java.io.File>,
    private val texto: androidx.compose.runtime.MutableState<String>,
) : () -> kotlin.Unit {
    override fun invoke() {
        // The list copy keeps what was sent fixed if photos are removed later; blank text arrives
        // empty.
        onConfirm(texto.value.trim(), fotos.toList())
    }
}
