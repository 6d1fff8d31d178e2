/*
 * Click action that asks the view model to open the clip dialog.
 */
package com.vellanix.apptecs.ui.radar

internal class RadarDetalleAbrirClipAction(
    private val viewModel: RadarDetalleViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.abrirClipDialog()
    }
}
