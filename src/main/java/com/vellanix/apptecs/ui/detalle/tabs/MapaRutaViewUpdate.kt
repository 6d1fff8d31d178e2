/*
 * Runs on each map view update to bring an osmdroid map in line with the current MapaUiState.
 * Values remembered in MutableState cells let each pass compare against the previous one, so the
 * style is reapplied, the camera animated and overlays redrawn only when their inputs changed.
 * Steps run in a fixed order: style, then the reubicar flag and center callback, one-time
 * centering, tick-driven centering, overlay redraw, and finally the location marker, which comes
 * last because a redraw clears the stored marker.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.ui.detalle.tabs.mapa.CallbacksRuta
import com.vellanix.apptecs.ui.detalle.tabs.mapa.MapaRutaView
import com.vellanix.apptecs.ui.detalle.tabs.mapa.actualizarMarkerMiUbicacion
import com.vellanix.apptecs.ui.detalle.tabs.mapa.aplicarMapStyle
import com.vellanix.apptecs.ui.detalle.tabs.mapa.renderMapa

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MapaRutaViewUpdate(
    private val lastMapStyle: MutableState<MapStyle?>,
    private val reubicarFlag: MutableState<Boolean>,
    private val onCenterChange: MutableState<((Double, Double) -> Unit)?>,
    private val centradoEnReubicar: MutableState<Boolean>,
    private val lastCentrarTick: MutableState<Int>,
    private val lastRenderMapa: MutableState<MapaResponse?>,
    private val lastRenderPuntos: MutableState<List<DoubleArray>?>,
    private val lastRenderModoDibujar: MutableState<Boolean>,
    private val lastRenderModoReubicar: MutableState<Boolean>,
    private val nuevo: Boolean,
    private val encuadreCerca: Boolean,
    private val modoPasos: Boolean,
    private val cbRuta: CallbacksRuta,
    private val miUbicacionMarker: MutableState<Marker?>,
    private val state: State<MapaUiState>,
    private val vm: MapaTabViewModel,
    private val soloVer: Boolean
) : Function1<MapaRutaView, Unit> {
    /**
     * The custom view is handled through its MapView type for the controller and rendering calls.
     */
    override fun invoke(mapView: MapaRutaView) {
        val map: MapView = mapView

        // 1) Estilo: si cambió, aplicarlo
        if (lastMapStyle.value !== state.value.mapStyle) {
            // The comparison is by reference, so a different MapStyle instance counts as a change
            // even when it is equal.
            aplicarMapStyle(map, state.value.mapStyle)
            lastMapStyle.value = state.value.mapStyle
        }

        // 2) Mantener flag y onCenter actualizados
        reubicarFlag.value = state.value.modoReubicar
        // No se anula el callback aunque no se esté reubicando.
        onCenterChange.value = OnCenterChangeHandler(vm)

        // 3) Encuadre on-event
        if (state.value.modoReubicar && !centradoEnReubicar.value) {
            // Entrar a modo reubicar: centrar en posición actual del servicio (solo una vez)
            state.value.mapa?.servicio?.let { s ->
                if (s.lat != null && s.lon != null) map.controller.animateTo(GeoPoint(s.lat, s.lon))
            }
            // This is set even when the service has no coordinates, so no retry happens until
            // modoReubicar turns off and on again.
            centradoEnReubicar.value = true
        } else if (!state.value.modoReubicar) {
            // Salir de reubicar: re-armar para la próxima vez
            centradoEnReubicar.value = false
        }
        // centrarTick works as a counter. For example, a state tick of 3 with 2 stored animates to
        // centrarEn and stores 3, and later passes with 3 do nothing. centrarEn[0] is latitude and
        // centrarEn[1] is longitude.
        if (state.value.centrarTick != lastCentrarTick.value) {
            lastCentrarTick.value = state.value.centrarTick
            state.value.centrarEn?.let { c -> map.controller.animateTo(GeoPoint(c[0], c[1])) }
        }

        // 4) Redibujar overlays SOLO si cambió algo que los afecta

        if (lastRenderMapa.value !== state.value.mapa
            || lastRenderPuntos.value !== state.value.puntosRuta
            || lastRenderModoDibujar.value != state.value.modoDibujar
            || lastRenderModoReubicar.value != state.value.modoReubicar
        ) {
            // mapa must be non-null whenever any tracked input differs, since !! throws otherwise.
            // As with the style, mapa and puntosRuta are compared by reference, so only a new
            // instance triggers a redraw.
            renderMapa(
                mapView = map,
                data = state.value.mapa!!,
                puntosRuta = state.value.puntosRuta,
                modoDibujar = state.value.modoDibujar,
                modoReubicar = state.value.modoReubicar,
                ubicacionTentativa = state.value.ubicacionTentativa,
                onNapClick = NapCercanaHandler(soloVer, vm),
                nuevo = nuevo,
                cerca = encuadreCerca,
                cajasEnMapa = modoPasos,
                vista = if (modoPasos) mapView else null,
                cb = cbRuta
            )
            // Recording exactly what was drawn lets the next pass skip redrawing when nothing
            // relevant has changed.
            lastRenderMapa.value = state.value.mapa
            lastRenderPuntos.value = state.value.puntosRuta
            lastRenderModoDibujar.value = state.value.modoDibujar
            lastRenderModoReubicar.value = state.value.modoReubicar
            miUbicacionMarker.value = null // forzar recrear el marker
        }

        // 5) Marker de ubicación
        actualizarMarkerMiUbicacion(map, state.value.miUbicacion, miUbicacionMarker)
    }
}
