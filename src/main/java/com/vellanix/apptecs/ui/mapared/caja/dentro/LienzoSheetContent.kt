/*
 * Renders the bottom sheet body as a scrollable column whose content depends on the current
 * selection: a cable shows its sheet and an OTDR fibre list, and a splitter shows its sheet and
 * its client fibres. Fibre numbers come from the joins in d. Every action gets the sel state, and
 * the fibre-list actions also get otdr.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.ui.components.alturaBarraSistema

/* Contenido de la hoja inferior: ficha del cable o del splitter seleccionado y sus hilos OTDR. */
internal class LienzoSheetContent(
    private val hojaCable: HojaCable?,
    private val actual: SelDentro?,
    private val onAbrirCaja: ((Int) -> Unit)?,
    private val d: EDatos,
    private val hojaSplit: HojaSplitter?,
    private val onVerEnVivo: (() -> Unit)?,
    private val sel: MutableState<SelDentro?>,
    private val otdr: MutableState<Pair<Int, Int>?>,
    private val ctxListo: MutableState<EscenaDentro.CtxListo?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = alturaBarraSistema().dp + 16.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val hojaC = hojaCable
            val a = actual
            val abrirCaja = onAbrirCaja
            if (hojaC != null && a is SelDentro.DeCable) {
                val ctx = ctxListo.value?.ctx
                // The neighbour box is looked up only when onAbrirCaja is set, and one with idCaja
                // below 0 is dropped, so in those cases no "Ir a" action is built.
                val vec = if (abrirCaja == null) null
                else ctx?.vecinaDeCable?.get(a.id)?.takeIf { it.idCaja >= 0 }
                val accion = vec?.let {
                    "Ir a ${it.nombre}" to remember(sel, abrirCaja, it) {
                        IrACajaAccion(
                            abrirCaja,
                            it,
                            sel
                        )
                    }
                }
                HojaDeCable(hojaC, accion)
                val cab = d.cables.firstOrNull { it.id == a.id }
                if (cab != null) {
                    // Fibres of this cable are collected from both sides of the joins: hilo where
                    // it is the source cable, and destHilo, when not null, where it is the
                    // destination.
                    val segs = d.uniones.filter { it.cable == cab.id }.map { it.hilo } +
                            d.uniones.filter { it.destCable == cab.id }.mapNotNull { it.destHilo }
                    // With no joins the list falls back to fibres 1 up to the cable's count capped
                    // at 12, e.g. 24 fibres give 1..12 and 4 give 1..4.
                    val hilos = segs.distinct().sorted()
                        .ifEmpty { (1..minOf(cab.hilos, 12)).toList() }
                    OtdrHilos(hilos, CambioHilosAccion(cab, sel, otdr))
                }
            }
            val hojaS = hojaSplit
            if (hojaS != null && a is SelDentro.DeSplitter) {
                val vivo = onVerEnVivo?.let {
                    remember(
                        sel,
                        it
                    ) { VerEnVivoAccion(it, sel) }
                }
                HojaDeSplitter(hojaS, vivo)
                // Client joins are those ending at this splitter; they are passed as (cable,
                // fibre) pairs, and nothing is shown when there are none.
                val clientes = d.uniones.filter { it.destSplitter == a.id }
                if (clientes.isNotEmpty()) OtdrHilosSplitter(
                    clientes.map { it.cable to it.hilo },
                    remember(sel, otdr) { SplitterHilosAccion(sel, otdr) })
            }
        }
    }
}
