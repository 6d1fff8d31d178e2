package com.vellanix.apptecs.ui.detalle.tabs

/** Devuelve el progreso fijo del resumen. */
internal class ResumenProgress(private val progress: Float) : () -> Float {
    /**
     * Always returns the value given at construction.
     */
    override fun invoke() = progress
}
