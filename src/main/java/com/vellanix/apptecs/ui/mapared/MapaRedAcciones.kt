/*
 * Groups the map screen's actions as plain functions. Each one receives the screen's MutableState
 * holders and the MapaRedCapa overlay, and writes to both. Jumping to a search result always
 * follows the same order: close the search, center the map, then select. Every selection goes
 * through seleccionar, which keeps sel, the overlay's selected ids and the redraw in step. centrar
 * and actualizarResumen do nothing while the MapView is still null.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.vellanix.apptecs.data.api.dto.SitioRedDto
import com.vellanix.apptecs.data.calles.CallesPaquete
import com.vellanix.apptecs.data.location.LocationOneShot
import java.text.Normalizer
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

// Acciones de la pantalla del mapa de red sobre su estado (los MutableState) y la capa.

internal fun setConsulta(consulta: MutableState<String>, v: String) { consulta.value = v }
internal fun setBuscando(buscando: MutableState<Boolean>, v: Boolean) { buscando.value = v }
internal fun setNotaCe(notaCe: MutableState<String>, v: String) { notaCe.value = v }
/**
 * null clears the delete-error message.
 */
internal fun setErrorBorrarCe(errorBorrarCe: MutableState<String?>, v: String?) { errorBorrarCe.value = v }

/** Texto para comparar en el buscador: minúsculas, sin acentos ni espacios de sobra. */
internal fun normBusca(s: String): String =
    Normalizer.normalize(s.trim().lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").replace(Regex("\\s+"), " ")

/** "850 m" o "1.2 km". */
internal fun textoDistancia(metros: Double): String =
    if (metros < 1000) "${metros.toInt()} m" else "%.1f km".format(java.util.Locale.US, metros / 1000)

/** Marca [s] como seleccionado (o nada con null) en la pantalla y en la capa. */
internal fun seleccionar(capa: MapaRedCapa, sel: MutableState<SelRed?>, mapView: MutableState<MapView?>, s: SelRed?) {
    sel.value = s
    // -1 means no selected box, so a cable selection, a site selection or null clears it. For
    // example, selecting a DeCable leaves selCaja at -1 and sets selCable from that DeCable's
    // c.id.
    capa.selCaja = (s as? SelRed.DeCaja)?.c?.id ?: -1
    // A DeSitio selection leaves both ids at -1 and is recorded only in sel.
    capa.selCable = (s as? SelRed.DeCable)?.c?.id ?: -1
    // invalidate makes the overlay redraw with the new ids; otherwise the highlight would wait for
    // the next redraw caused by a pan or zoom.
    mapView.value?.invalidate()
}

/** Centra el mapa en un punto con zoom para ver las cajas (el paquete de calles limita el zoom). */
private fun centrar(mapView: MutableState<MapView?>, ctx: Context, usaPaquete: MutableState<Boolean>, lat: Double, lon: Double, zoom: Double) {
    // Without a MapView there is nothing to move.
    val mv = mapView.value ?: return
    // While the street package is in use, zoom is capped one level past
    // CallesPaquete.nivelMaximo(ctx); otherwise it is capped at the MapView's own maximum.
    val tope = if (usaPaquete.value) CallesPaquete.nivelMaximo(ctx) + 1.0 else mv.maxZoomLevel
    // Only zooms in: it takes the larger of the current and requested zoom, then applies the cap.
    // For example, at zoom 18 a request for 16 stays at 18, and at 12 a request for 16 goes to 16
    // unless the cap is lower.
    mv.controller.setZoom(maxOf(mv.zoomLevelDouble, zoom).coerceAtMost(tope))
    mv.controller.setCenter(GeoPoint(lat, lon))
}

/**
 * Empties the query, leaves search mode and drops keyboard focus, which hides the results card
 * that the screen shows only while both buscando and the query are set.
 */
private fun cerrarBusqueda(focus: FocusManager, consulta: MutableState<String>, buscando: MutableState<Boolean>) {
    setConsulta(consulta, "")
    setBuscando(buscando, false)
    focus.clearFocus()
}

/**
 * Jumps to a box chosen in the search results.
 */
internal fun irACaja(
    focus: FocusManager, capa: MapaRedCapa, consulta: MutableState<String>, buscando: MutableState<Boolean>,
    sel: MutableState<SelRed?>, mapView: MutableState<MapView?>, ctx: Context, usaPaquete: MutableState<Boolean>, c: CajaRed,
) {
    cerrarBusqueda(focus, consulta, buscando)
    // NOMBRE_CAJA is a minimum zoom here, because centrar never zooms out.
    centrar(mapView, ctx, usaPaquete, c.lat, c.lon, ReglasNivel.NOMBRE_CAJA)
    seleccionar(capa, sel, mapView, SelRed.DeCaja(c))
}

internal fun irASitio(
    focus: FocusManager, capa: MapaRedCapa, consulta: MutableState<String>, buscando: MutableState<Boolean>,
    sel: MutableState<SelRed?>, mapView: MutableState<MapView?>, ctx: Context, usaPaquete: MutableState<Boolean>, st: SitioRedDto,
) {
    cerrarBusqueda(focus, consulta, buscando)
    // A site without lat or lon returns here after the search has already closed, so nothing is
    // centered or selected.
    centrar(mapView, ctx, usaPaquete, st.lat ?: return, st.lon ?: return, ReglasNivel.CAJA)
    seleccionar(capa, sel, mapView, SelRed.DeSitio(st))
}

/**
 * Pide la ubicación y la pinta en la capa. Centra el mapa en ella salvo que [soloSiNoCentrado] y
 * el mapa ya se haya centrado antes. false si no hubo ubicación.
 */
internal suspend fun ubicar(
    ctx: Context, capa: MapaRedCapa, mi: MutableState<Pair<Double, Double>?>, mapView: MutableState<MapView?>,
    usaPaquete: MutableState<Boolean>, yaCentrado: MutableState<Boolean>, soloSiNoCentrado: Boolean,
): Boolean {
    // A null fix ends the call with false and leaves mi and the overlay untouched.
    val loc = LocationOneShot.fetch(ctx) ?: return false
    mi.value = loc.latitude to loc.longitude
    // Both the screen state and the overlay fields get the position, so the two agree.
    capa.miLat = loc.latitude; capa.miLon = loc.longitude
    // Centering is skipped only when the caller asked for soloSiNoCentrado and the map was already
    // centered. For example, true with yaCentrado set skips it, while false always centers.
    if (!soloSiNoCentrado || !yaCentrado.value) {
        centrar(mapView, ctx, usaPaquete, loc.latitude, loc.longitude, ReglasNivel.CAJA)
        // Setting yaCentrado stops the screen's first-data effect from later replacing this view.
        yaCentrado.value = true
    }
    // Redraws even when the map was not centered, so the new position is drawn.
    mapView.value?.invalidate()
    return true
}

/** Resumen de lo que se ve en el mapa ("3 cajas · 2 cables · 1 sitio") y cuántos son de proyecto. */
internal fun actualizarResumen(capa: MapaRedCapa, mapView: MutableState<MapView?>, resumen: MutableState<String>, proyVista: MutableState<Int?>) {
    // The summary keeps its old text until both the data and the MapView exist.
    val dt = capa.datos ?: return
    val mv = mapView.value ?: return
    val bb = mv.boundingBox
    // Visibility is judged at the map zoom plus capa.nivelExtra.
    val zoom = mv.zoomLevelDouble + capa.nivelExtra
    // This is an inclusive box test, so a point exactly on an edge counts as inside.
    fun dentro(lat: Double, lon: Double) = lat in bb.latSouth..bb.latNorth && lon in bb.lonWest..bb.lonEast
    // A box counts only if its layer is on, it lies in view, and ReglasNivel.cajaVisible allows it
    // at this zoom for its esCierre flag.
    val cajas = if (capa.verCajas) dt.cajas.filter { dentro(it.lat, it.lon) && ReglasNivel.cajaVisible(it.esCierre, zoom) } else emptyList()
    val cables = if (capa.verCables) dt.cables.filter {
        // A cable counts when its bounding box overlaps the view, even if none of its points lies
        // inside; it is left out only when it is entirely north, south, east or west of the view.
        !(it.maxLat < bb.latSouth || it.minLat > bb.latNorth || it.maxLon < bb.lonWest || it.minLon > bb.lonEast) &&
            ReglasNivel.cableVisible(it.nivel, zoom)
    } else emptyList()
    // Every site must carry lat and lon, because a null throws here; sites have no zoom rule.
    val sitios = if (capa.verSitios) dt.sitios.count { dentro(it.lat!!, it.lon!!) } else 0
    // The singular is used only for exactly 1, so 0 reads "0 cajas".
    fun n(k: Int, uno: String, varios: String) = "$k ${if (k == 1) uno else varios}"
    // For example, 3 boxes, 1 cable and 0 sites give "3 cajas · 1 cable · 0 sitios".
    resumen.value = listOf(n(cajas.size, "caja", "cajas"), n(cables.size, "cable", "cables"), n(sitios, "sitio", "sitios")).joinToString(" · ")
    // null rather than 0 hides the project chip on the screen, and sites never add to this count.
    proyVista.value = (cajas.count { it.proyecto } + cables.count { it.proyecto }).takeIf { it > 0 }
}
