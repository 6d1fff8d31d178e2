/*
 * Function object for opening racks: on each call it first calls seleccionar with null for the
 * shared selection and map view, and only then forwards the id and name to onAbrirRacks.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

class MapaRedAbrirRacksAccion(
    private val onAbrirRacks: (Int, String) -> Unit,
    private val capa: MapaRedCapa,
    private val sel: MutableState<SelRed?>,
    private val mapView: MutableState<MapView?>
) : (Int, String) -> Unit {

    override fun invoke(id: Int, nombre: String) {
        seleccionar(capa, sel, mapView, null)
        onAbrirRacks(id, nombre)
    }
}
