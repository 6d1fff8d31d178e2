/*
 * Turns a site tap into the common selection path. It wraps the site DTO in SelRed.DeSitio and
 * passes it to seleccionar together with the layer, the selection state and the map view state.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.SitioRedDto
import org.osmdroid.views.MapView

internal class OnSitioSelected(
    private val capa: MapaRedCapa,
    private val selState: MutableState<SelRed?>,
    private val mapViewState: MutableState<MapView?>,
) : (SitioRedDto) -> Unit {
    override fun invoke(sitio: SitioRedDto) {
                        seleccionar(capa, selState, mapViewState, SelRed.DeSitio(sitio))
                    }
}
