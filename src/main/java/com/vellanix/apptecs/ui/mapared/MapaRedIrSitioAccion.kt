/*
 * Click action for a single network site. It captures the site st and the shared search and map
 * state, then passes them all to irASitio on each invoke.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.vellanix.apptecs.data.api.dto.SitioRedDto
import org.osmdroid.views.MapView

class MapaRedIrSitioAccion(
    private val st: SitioRedDto,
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
     * Mirrors the site branch of the search action, so tapping a listed site and pressing the
     * keyboard action with only site matches reach the same irASitio call.
     */
    override fun invoke() {
        irASitio(focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete, st)
    }
}
