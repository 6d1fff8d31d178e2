/*
 * Turns a MapaRedResponse into drawable data. It drops sites and boxes with no usable coordinates
 * and builds id lookups for both. It then flattens each cable route into a coordinate array and
 * records its bounds, and finally picks a map center. The lookups must be built before the cable
 * loop, because the fallback path for cables uses them.
 */
package com.vellanix.apptecs.ui.mapared

import com.vellanix.apptecs.data.api.dto.MapaRedResponse
import com.vellanix.apptecs.data.api.dto.SitioRedDto

/** Datos del mapa de red ya normalizados para dibujarse: sitios, cajas y cables con ruta. */
class DatosMapaRed(
    val version: String?,
    val generado: String?,
    val sitios: List<SitioRedDto>,
    val cajas: List<CajaRed>,
    val cables: List<CableRed>,
    val cajaPorId: Map<Int, CajaRed>,
    val sitioPorId: Map<Int, SitioRedDto>,
    val centroLat: Double, val centroLon: Double,
) {
    /**
     * Sums the boxes and cables that have the proyecto flag set.
     */
    val nProyecto: Int = cajas.count { it.proyecto } + cables.count { it.proyecto }

    companion object {
        fun desde(r: MapaRedResponse): DatosMapaRed {
            // After this filter, the lat!! and lon!! calls on sitios further down cannot throw.
            val sitios = (r.sitios ?: emptyList()).filter { it.lat != null && it.lon != null }

            val cajas = (r.cajas ?: emptyList())
                .mapNotNull { c ->
                    val la = c.lat; val lo = c.lon
                    // A box at exactly 0.0, 0.0 counts as having no position and is dropped.
                    if (la == null || lo == null || la == 0.0 && lo == 0.0) null else CajaRed(c, la, lo)
                }
            val cajaPorId = HashMap<Int, CajaRed>(cajas.size * 2)
            // Boxes with a negative id stay in cajas but cannot be found by id. When two boxes
            // share an id, the later one wins.
            for (c in cajas) if (c.id >= 0) cajaPorId[c.id] = c
            val sitioPorId = HashMap<Int, SitioRedDto>()
            // Sites with a null id are not indexed, so cables cannot reach them by sa or sb.
            for (s in sitios) s.id?.let { sitioPorId[it] = s }

            val cables = ArrayList<CableRed>((r.cables ?: emptyList()).size)
            for (c in (r.cables ?: emptyList())) {
                val pts = ArrayList<Double>()
                // Each pair adds its first two values. Pairs with fewer than two values are
                // skipped, and any extra values are ignored.
                c.ruta?.forEach { par -> if (par.size >= 2) { pts.add(par[0]); pts.add(par[1]) } }
                // Fewer than 4 doubles means fewer than two points. For example, a route with one
                // valid pair gives 2 doubles and falls back to a straight line.
                if (pts.size < 4) {
                    // Sin ruta suficiente: línea recta entre los extremos (caja o, si no, sitio)
                    val originCaja = c.a?.let { cajaPorId[it] }?.let { it.lat to it.lon }
                    // For each end, a box is used before a site. If neither resolves, continue
                    // drops the whole cable.
                    val origin = originCaja
                        ?: c.sa?.let { sitioPorId[it] }?.let { it.lat!! to it.lon!! }
                        ?: continue
                    val destinoCaja = c.b?.let { cajaPorId[it] }?.let { it.lat to it.lon }
                    val destino = destinoCaja
                        ?: c.sb?.let { sitioPorId[it] }?.let { it.lat!! to it.lon!! }
                        ?: continue
                    // The clear removes any single point that came from the partial route.
                    pts.clear(); pts.add(origin.first); pts.add(origin.second)
                    pts.add(destino.first); pts.add(destino.second)
                }
                val arr = pts.toDoubleArray()
                // The bounds start at opposite extremes, so the first pair sets them. At this
                // point arr always holds at least 4 values.
                var minLon = Double.MAX_VALUE; var maxLon = -Double.MAX_VALUE
                var minLat = Double.MAX_VALUE; var maxLat = -Double.MAX_VALUE
                // Even indexes feed minLon and maxLon, and odd indexes feed minLat and maxLat.
                for (k in arr.indices step 2) {
                    if (arr[k] < minLon) minLon = arr[k]; if (arr[k] > maxLon) maxLon = arr[k]
                    if (arr[k + 1] < minLat) minLat = arr[k + 1]; if (arr[k + 1] > maxLat) maxLat = arr[k + 1]
                }
                cables.add(CableRed(c, arr, minLon, maxLon, minLat, maxLat))
            }

            // Centro por omisión si no hay sitios ni cajas
            var clat = 18.80; var clon = -98.95
            // The site average takes priority over the box average. For example, sites at lat 18.0
            // and 19.0 give clat 18.5.
            if (sitios.isNotEmpty()) {
                clat = sitios.map { it.lat!! }.average()
                clon = sitios.map { it.lon!! }.average()
            } else if (cajas.isNotEmpty()) {
                clat = cajas.map { it.lat }.average()
                clon = cajas.map { it.lon }.average()
            }

            // version and generado are passed through unchanged from the response.
            return DatosMapaRed(r.version, r.generado, sitios, cajas, cables, cajaPorId, sitioPorId, clat, clon)
        }
    }
}
