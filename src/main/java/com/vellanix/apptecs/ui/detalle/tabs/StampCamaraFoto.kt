package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.media.WatermarkHelper

/**
 * Aplica el watermark al archivo recién capturado con el helper
 * compartido y lo agrega a `fotos`. Si el stamp falla,
 * seguimos con la foto sin marca (mejor un adjunto sin watermark que perderlo).
 *
 * El `finally` garantiza que el contador `sellando` se decremente aunque
 * el `add` tire.
 */
internal suspend fun stampCamaraFoto(
    fotos: androidx.compose.runtime.snapshots.SnapshotStateList<java.io.File>,
    file: java.io.File,
    context: android.content.Context,
    sellando: androidx.compose.runtime.MutableState<kotlin.Int>,
) {
    // The failure is swallowed here; the captured file is attached whether or not it got marked.
    runCatching { WatermarkHelper.stamp(context, file, WatermarkHelper.Origen.CAMARA) }
    try {
        fotos.add(file)
    } finally {
        // Balances the increment made before stamping began, so the label returns to "Enviar".
        sellando.value--
    }
}
