/*
 * Builds the Int callback that saves an etiqueta value, or calls vm.avisar with faltaLlegar when
 * bloqueada.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal fun EtiquetaGuardarAction(bloqueada: Boolean, vm: EvidenciasTabViewModel, faltaLlegar: String): (Int) -> Unit =
    { v ->
        if (!bloqueada) vm.guardarEtiqueta(v) else vm.avisar(faltaLlegar)
    }
