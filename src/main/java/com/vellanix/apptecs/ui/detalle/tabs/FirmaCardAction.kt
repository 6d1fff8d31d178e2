/*
 * Builds the card click handler. It calls onOpenFirma(idReporte) unless bloqueada, and otherwise
 * passes faltaLlegar to vm.avisar.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal fun FirmaCardAction(bloqueada: Boolean, onOpenFirma: (Int) -> Unit, idReporte: Int, vm: EvidenciasTabViewModel, faltaLlegar: String): () -> Unit =
    {
        if (!bloqueada) onOpenFirma(idReporte) else vm.avisar(faltaLlegar)
    }
