/*
 * Thin getters and setters over the canvas state holders, so helpers outside the composable read
 * and write the same MutableState objects; also builds the street map view.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.ui.mapared.DatosMapaRed
import org.osmdroid.views.MapView

// Lectura y escritura del estado del lienzo "Por dentro".
internal fun leerRed(s: MutableState<DatosMapaRed?>): DatosMapaRed? = s.value
internal fun leerCtxListo(s: MutableState<EscenaDentro.CtxListo?>): EscenaDentro.CtxListo? = s.value
internal fun guardarCtxListo(s: MutableState<EscenaDentro.CtxListo?>, v: EscenaDentro.CtxListo?) { s.value = v }
internal fun guardarSel(s: MutableState<SelDentro?>, v: SelDentro?) { s.value = v }
internal fun leerMapView(s: MutableState<MapView?>): MapView? = s.value
internal fun guardarMapView(s: MutableState<MapView?>, v: MapView?) { s.value = v }
internal fun guardarUsaPaquete(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun guardarRefinada(s: MutableState<VistaMapa?>, v: VistaMapa?) { s.value = v }

/** El MapView de calles bajo el mapa de la caja. */
internal fun crearMapa(c: Context): MapView = MapView(c).apply {
    // The map view takes no touch; taps reach the Compose canvas drawn over it.
    setMultiTouchControls(false)
    isClickable = false
}
