/*
 * Click action for a single box. It captures the box c with the focus manager, layer and shared
 * map state, and calls irACaja with them on each invoke.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import org.osmdroid.views.MapView

class MapaRedIrCajaAccion(
    private val c: CajaRed,
    private val focus: FocusManager,
    private val capa: MapaRedCapa,
    private val consulta: MutableState<String>,
    private val buscando: MutableState<Boolean>,
    private val sel: MutableState<SelRed?>,
    private val mapView: MutableState<MapView?>,
    private val ctx: Context,
    private val usaPaquete: MutableState<Boolean>
) : () -> Unit {

    /**
     * Uses the same irACaja call as the search action, so picking a box from the list and pressing
     * the keyboard action behave alike.
     */
    override fun invoke() {
        irACaja(focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete, c)
    }
}
