/*
 * Asks the view model to attempt a signature and hands it an OpenFirmaAction for idReporte to run
 * as onPuede.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class IntentarFirmarAction(
    private val vm: ReporteTabViewModel,
    private val onOpenFirma: (Int) -> Unit,
    private val idReporte: Int,
) : () -> Unit {

    override fun invoke() {
        vm.intentarFirmar(onPuede = OpenFirmaAction(onOpenFirma, idReporte))
    }
}
