package com.vellanix.apptecs.ui.radar

internal class RadarDetalleLoadAction(
    private val viewModel: RadarDetalleViewModel,
) : () -> Unit {
    /**
     * Holds no state. Every invocation calls viewModel.load() again.
     */
    override fun invoke() {
        viewModel.load()
    }
}
