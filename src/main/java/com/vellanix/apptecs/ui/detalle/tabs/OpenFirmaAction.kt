/*
 * Calls onOpenFirma with the idReporte captured at construction time.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class OpenFirmaAction(
    private val onOpenFirma: (Int) -> Unit,
    private val idReporte: Int,
) : () -> Unit {

    override fun invoke() { onOpenFirma(idReporte) }
}
