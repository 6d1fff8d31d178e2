package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.media.WatermarkHelper

/**
 * Aplica la marca de agua al archivo temporal traído de la galería y lo agrega a
 * `fotos`. El stamp va en `runCatching` porque si falla, se conserva la foto
 * sin marca antes que perderla por completo.
 * Decrementa el contador
 * `sellando` dentro del `finally` para que se actualice incluso si el `add` tira.
 */
internal suspend fun stampGaleriaFoto(
    fotos: androidx.compose.runtime.snapshots.SnapshotStateList<java.io.File>,
    tempFile: java.io.File,
    context: android.content.Context,
    sellando: androidx.compose.runtime.MutableState<kotlin.Int>,
) {
    // The result is ignored, so a failed stamp leaves the temporary file unmarked but still
    // attachable.
    runCatching { WatermarkHelper.stamp(context, tempFile, WatermarkHelper.Origen.GALERIA) }
    try {
        fotos.add(tempFile)
    } finally {
        // Pairs with an increment made before this call; without it the counter drops below zero.
        sellando.value--
    }
}
