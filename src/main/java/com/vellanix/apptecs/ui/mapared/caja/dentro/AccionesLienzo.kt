/*
 * Callable objects used as click handlers by the canvas sheets. Each one first clears the
 * selection through guardarSel, which closes the sheet. It then opens a neighbouring caja,
 * switches to the live tab, or sets otdr.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.MutableState

/** Limpia la selección y abre la caja vecina. */
internal class IrACajaAccion(
    private val abrirCaja: ((Int) -> Unit)?,
    private val vecina: Vecina,
    private val sel: MutableState<SelDentro?>,
) : () -> Unit {
    override fun invoke() {
        guardarSel(sel, null)
        // Without abrirCaja, only the selection is cleared.
        abrirCaja?.invoke(vecina.idCaja)
    }
}

/** Elegir un hilo del cable abre el OTDR de ese hilo. */
internal class CambioHilosAccion(
    private val cab: EDCable,
    private val sel: MutableState<SelDentro?>,
    private val otdr: MutableState<Pair<Int, Int>?>,
) : (Int) -> Unit {
    override fun invoke(hilo: Int) {
        guardarSel(sel, null)
        // The pair is (cable id, hilo); a non-null otdr shows the OTDR screen.
        otdr.value = cab.id to hilo
    }
}

/** Limpia la selección y pasa a la pestaña "En vivo". */
internal class VerEnVivoAccion(
    private val onVerEnVivo: () -> Unit,
    private val sel: MutableState<SelDentro?>,
) : () -> Unit {
    override fun invoke() {
        guardarSel(sel, null)
        onVerEnVivo()
    }
}

/** Elegir (cable, hilo) que llega al splitter abre su OTDR. */
internal class SplitterHilosAccion(
    private val sel: MutableState<SelDentro?>,
    private val otdr: MutableState<Pair<Int, Int>?>,
) : (Pair<Int, Int>) -> Unit {
    override fun invoke(par: Pair<Int, Int>) {
        guardarSel(sel, null)
        otdr.value = par
    }
}
