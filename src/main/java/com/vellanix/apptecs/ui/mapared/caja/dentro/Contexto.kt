/*
 * Builds the context drawn around one box (`d.cajaId`) on the map and answers hit tests against
 * it. `calcular` first resolves the far end of each of the box's own cables to a neighbour box, or
 * else to a site. It then projects cable polylines to screen pixels in two passes, projects boxes
 * and then sites, and places labels for neighbour points while avoiding fixed obstacles. The
 * neighbour keys gathered first (`etiqPorId`) decide which points skip zoom filtering and which
 * get labels. `vecinaEn` then searches the resulting `puntos` and `rotulos`.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import com.vellanix.apptecs.ui.mapared.DatosMapaRed
import com.vellanix.apptecs.ui.mapared.ReglasNivel
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Geometría visible recortada, puntos vecinos/lejanos y rótulos con
 * anti-colisión, calculados sin dibujar nada.
 */
internal class Contexto(
    val lineas: List<CtxLinea>,
    val puntos: List<CtxPunto>,
    val rotulos: List<CtxRotulo>,
    val vecinaDeCable: Map<Int, Vecina>,
) {
    /** Id de caja bajo (x,y): punto directo cercano o rótulo que lo contiene (más cercano gana), o null. */
    fun vecinaEn(x: Float, y: Float): Int? {
        // Best match so far and its distance. Both loops share them, so a label hit competes with
        // a point hit.
        var mejor: Int? = null
        var md = Float.MAX_VALUE
        for (p in puntos) {
            // Only points marked `directa` with a box id of 0 or more count, and only within a 17
            // px radius. Site points carry -1 and are ignored.
            if (p.directa && p.idCaja >= 0) {
                val d = hypot(p.x - x, p.y - y)
                if (d <= 17f && d < md) {
                    mejor = p.idCaja
                    md = d
                }
            }
        }
        for (r in rotulos) {
            if (r.idCaja >= 0) {
                val c = r.caja
                if (x >= c.x - 5f && x <= c.r + 5f && y >= c.y - 5f && y <= c.b + 5f) {
                    // A label hit needs (x,y) inside the label box widened by 5 px. Its distance
                    // to the labelled point is halved, so labels win easily: a point 12 px away
                    // loses to a label whose point is 20 px away, since 20 × 0.5 = 10 < 12.
                    val d = hypot(r.px - x, r.py - y) * 0.5f
                    if (d < md) {
                        mejor = r.idCaja
                        md = d
                    }
                }
            }
        }
        // Null when no point or label is in reach.
        return mejor
    }

    companion object {
        /** Tamaño de letra del rótulo. */
        const val TAM_ROTULO = 8.5f

        /** Alto del rótulo (TAM_ROTULO + 3.5). */
        const val ALTO_ROTULO = 12f

        /**
         * Once a cap is reached, no more lines or points are added.
         */
        private const val MAX_LINEAS = 500
        private const val MAX_PUNTOS = 600
        /**
         * Cable bounding boxes may reach this far outside the view and still be processed.
         */
        private const val MARGEN = 30f   // px FUERA de la vista

        /**
         * Names over 22 characters are cut to 21, trailing spaces are trimmed, and an ellipsis is
         * appended.
         */
        private fun nombreCorto(s: String): String =
            if (s.length > 22) s.substring(0, 21).trimEnd() + "…" else s

        /** Tramo (a,b) toca el rectángulo c expandido `pad` por lado. */
        private fun segToca(ax: Float, ay: Float, bx: Float, by: Float, c: Cuadro, pad: Float): Boolean {
            val lft = c.x - pad; val top = c.y - pad; val rgt = c.r + pad; val bot = c.b + pad
            // Quick rejection when the segment's bounding box misses the padded rectangle.
            if (max(ax, bx) < lft || min(ax, bx) > rgt || max(ay, by) < top || min(ay, by) > bot) return false
            // Samples the segment about every 3 px, clamped to 1..400 steps. For example, a 30 px
            // segment gives 10 steps, or 11 samples including both ends. Only the samples are
            // tested, so very thin overlaps between samples can be missed.
            val segs = (hypot(bx - ax, by - ay) / 3f).toInt().coerceIn(1, 400)
            for (i in 0..segs) {
                val sx = (bx - ax) * i / segs + ax
                val sy = (by - ay) * i / segs + ay
                if (sx in lft..rgt && sy in top..bot) return true
            }
            return false
        }

        fun calcular(
            red: DatosMapaRed,
            d: EDatos,
            a: Acomodo,
            medir: (String) -> Float,
        ): Contexto {
            val ancho = a.ancho
            val altoMapa = a.altoMapa
            val vista = a.vista
            // With 512-px tiles, one level is added to the zoom before the visibility rules are
            // applied.
            val zoom = vista.zoom + (if (vista.tile == 512) 1.0 else 0.0)
            // This box's own cables are kept whatever their level.
            val idsMios = d.cables.mapTo(HashSet()) { it.id }
            val marca = a.marca
            // Allows 6 px beyond the map on every side.
            fun dentroVista(pt: Pt): Boolean =
                pt.x >= -6f && pt.x <= ancho + 6f && pt.y >= -6f && pt.y <= altoMapa + 6f

            // ── vecinas y etiquetas ──
            val vecinaDe = HashMap<Int, Vecina>()
            // Keyed by box id for boxes, or by `-(siteId) - 1` for sites: site 5 gives -6, and a
            // null site id gives -1. Later stages only test whether a key is present.
            val etiqPorId = LinkedHashMap<Int, Triple<String, Double, Double>>()
            for (c in d.cables) {
                // Cables missing from `red` get no neighbour.
                val src = red.cables.find { it.id == c.id } ?: continue
                val n = src.dto
                // Vecina = el extremo que no es esta caja; front = el sitio
                // de ese extremo (si no, el del otro lado).
                val vid = when {
                    n.a == d.cajaId -> n.b
                    n.b == d.cajaId -> n.a
                    else -> n.a ?: n.b
                }
                val frontId = when {
                    n.a == d.cajaId -> n.sb
                    n.b == d.cajaId -> n.sa
                    else -> n.sa ?: n.sb
                }
                // Sin caja vecina se busca el sitio del extremo por frontId.
                val vc = if (vid != null && vid != d.cajaId) red.cajaPorId[vid] else null
                if (vc == null) {
                    val sd = frontId?.let { red.sitioPorId[it] }
                    val slat = sd?.lat
                    val slon = sd?.lon
                    // A site without coordinates is skipped, so that cable gets no neighbour
                    // entry.
                    if (sd == null || slat == null || slon == null) continue
                    // A neighbour id of -1 marks a site rather than a box.
                    vecinaDe[c.id] = Vecina(-1, sd.nombre?.trim().orEmpty().ifEmpty { "Sitio" })
                    val idSitio = -(sd.id ?: 0) - 1
                    if (etiqPorId[idSitio] == null) etiqPorId[idSitio] = Triple(sd.nombre?.trim().orEmpty().ifEmpty { "Sitio" }, slat, slon)
                    continue
                }
                vecinaDe[c.id] = Vecina(vc.id, vc.nombre)
                if (etiqPorId[vc.id] == null) etiqPorId[vc.id] = Triple(vc.nombre, vc.lat, vc.lon)
            }

            // ── Geometría recortada (dos pasadas: existentes, luego proyecto) ──
            val lineas = ArrayList<CtxLinea>()
            var proy = 0
            // Pass 0 takes existing cables and pass 1 takes project cables. If `MAX_LINEAS` is
            // reached, project cables are the ones left out.
            while (proy < 2) {
                for (src in red.cables) {
                    // This break leaves only the inner loop. The second pass then breaks again on
                    // its first cable.
                    if (lineas.size >= MAX_LINEAS) break
                    if ((proy == 1) != src.proyecto) continue
                    val esMio = idsMios.contains(src.id)
                    if (!esMio && !ReglasNivel.cableVisible(src.nivel, zoom)) continue
                    // pre-clip barato por bbox en mundo
                    val pMin = vista.px(src.minLat, src.minLon, ancho)
                    val pMax = vista.px(src.maxLat, src.maxLon, ancho)
                    // Skips the cable if either projected corner of its bounding box is not
                    // finite.
                    if (!pMin.x.isFinite() || !pMin.y.isFinite() || !pMax.x.isFinite() || !pMax.y.isFinite()) continue
                    if (max(pMin.x, pMax.x) < -MARGEN || min(pMin.x, pMax.x) > ancho + MARGEN ||
                        max(pMin.y, pMax.y) < -MARGEN || min(pMin.y, pMax.y) > altoMapa + MARGEN
                    ) continue
                    val filtrados = ArrayList<Float>(src.n * 2 + 2)
                    var lastX = Float.NaN; var lastY = Float.NaN
                    for (k in 0 until src.n) {
                        val pt = vista.px(src.pts[k * 2], src.pts[k * 2 + 1], ancho)
                        if (!pt.x.isFinite() || !pt.y.isFinite()) continue
                        // Points with coordinates beyond 1e6 px are dropped.
                        if (abs(pt.x) > 1e6f || abs(pt.y) > 1e6f) continue
                        val ultimo = k == src.n - 1
                        // A point within 1.5 px of the last kept point on both axes is dropped,
                        // unless it is the final point. For example, (11,10.5) after (10,10) is
                        // dropped, which keeps the true end of the cable. The first finite point
                        // is always kept.
                        if (filtrados.isNotEmpty() && !ultimo &&
                            abs(pt.x - lastX) < 1.5f && abs(pt.y - lastY) < 1.5f) continue
                        filtrados.add(pt.x); filtrados.add(pt.y)
                        lastX = pt.x; lastY = pt.y
                    }
                    // A line needs at least two kept points, which is 4 floats.
                    if (filtrados.size >= 4) lineas.add(CtxLinea(filtrados.toFloatArray(), src.proyecto, src.nivel))
                }
                proy++
            }

            // ── Puntos: cajas y luego sitios (tipo 2) ──
            val puntos = ArrayList<CtxPunto>()
            val pendRotulo = ArrayList<Triple<CtxPunto, String, Int>>()  // (punto, nombre, idCaja)
            for (src in red.cajas) {
                if (puntos.size >= MAX_PUNTOS) break
                // The box itself is not drawn as a context point.
                if (src.id == d.cajaId) continue
                val vecina = etiqPorId.containsKey(src.id)
                // Neighbour boxes bypass the zoom visibility rule.
                if (!vecina && !ReglasNivel.cajaVisible(src.esCierre, zoom)) continue
                val pt = vista.px(src.lat, src.lon, ancho)
                if (!pt.x.isFinite() || !pt.y.isFinite()) continue
                if (!dentroVista(pt)) continue
                // Points within 10 px of the mark are left out.
                if (hypot(pt.x - marca.x, pt.y - marca.y) < 10f) continue
                // Type 1 for a closure (`esCierre`), otherwise 0.
                val cp = CtxPunto(pt.x, pt.y, if (src.esCierre) 1 else 0, src.proyecto, vecina, src.id)
                puntos.add(cp)
                if (vecina) pendRotulo.add(Triple(cp, src.nombre, src.id))
            }
            for (s in red.sitios) {
                if (puntos.size >= MAX_PUNTOS) break
                val sla = s.lat ?: continue
                val slo = s.lon ?: continue
                val pt = vista.px(sla, slo, ancho)
                if (!pt.x.isFinite() || !pt.y.isFinite()) continue
                if (!dentroVista(pt)) continue
                if (hypot(pt.x - marca.x, pt.y - marca.y) < 10f) continue
                // Sites are not filtered by zoom. A site is a neighbour if its negative key was
                // recorded earlier.
                val sVecina = etiqPorId.containsKey(-(s.id ?: 0) - 1)
                // Site points use idCaja -1, so `vecinaEn` ignores them and their labels.
                val cp = CtxPunto(pt.x, pt.y, 2, false, sVecina, -1)
                puntos.add(cp)
                // Sitios vecinos se rotulan con su nombre.
                if (sVecina) pendRotulo.add(Triple(cp, s.nombre?.trim().orEmpty().ifEmpty { "Sitio" }, -1))
            }

            // ── Rótulos, los más cercanos a la marca primero ──
            val cuadroMarca = Cuadro(marca.x - 17f, marca.y - 17f, 34f, 34f)
            val estaticos = ArrayList<Cuadro>()
            estaticos.add(cuadroMarca)
            estaticos.add(a.marcaEtiqueta)
            estaticos.add(Cuadro(a.norte.x - 12f, a.norte.y - 12f, 24f, 24f))
            estaticos.add(Cuadro(ancho - 80f, 4f, 44f, 44f))
            estaticos.add(Cuadro(ancho - 176f, altoMapa - 18f, 176f, 18f))
            for (b in a.bloques) {
                estaticos.add(Cuadro(b.pastilla.x - 3f, b.pastilla.y - 3f, b.pastilla.w + 6f, b.pastilla.h + 6f))
            }
            val tramos = ArrayList<List<Pt>>()
            // Each block's `tramo` and `mangMapa` polylines also block labels.
            for (b in a.bloques) { tramos.add(b.tramo); tramos.add(b.mangMapa) }
            val rotulos = ArrayList<CtxRotulo>()
            // The points nearest the mark claim label space first.
            pendRotulo
                .sortedBy { hypot(it.first.x - marca.x, it.first.y - marca.y) }
                .forEach { (p, nombreRaw, idCaja) ->
                    val txt = nombreCorto(nombreRaw)
                    val tw = medir(txt) + 6f
                    // A label with a non-finite or non-positive width is skipped.
                    if (!tw.isFinite() || tw <= 0f) return@forEach
                    val th = ALTO_ROTULO
                    val off = 7f
                    // Positions are tried in order: right, left, above, below. The first one that
                    // passes every test is used, and if none passes the point gets no label.
                    val cand = listOf(
                        Cuadro(p.x + off + 2f, p.y - th / 2f, tw, th),                  // derecha
                        Cuadro(p.x - off - 2f - tw, p.y - th / 2f, tw, th),             // izquierda
                        Cuadro(p.x - tw / 2f, p.y - off - 2f - th, tw, th),             // arriba
                        Cuadro(p.x - tw / 2f, p.y + off + 2f, tw, th),                  // abajo
                    )
                    for (c in cand) {
                        // The label must stay at least 2 px inside the map.
                        if (c.x < 2f || c.y < 2f || c.r > ancho - 2f || c.b > altoMapa - 2f) continue
                        if (estaticos.any { it.seCruza(c) }) continue
                        // Labels already placed keep a 2 px gap from the candidate.
                        if (rotulos.any { it.caja.seCruza(Cuadro(c.x - 2f, c.y - 2f, c.w + 4f, c.h + 4f)) }) continue
                        if (tramos.any { t -> (0 until t.size - 1).any { i -> segToca(t[i].x, t[i].y, t[i + 1].x, t[i + 1].y, c, 5f) } }) continue
                        // Any other point within 5 px of the candidate blocks it. The labelled
                        // point itself is excluded by identity.
                        if (puntos.any { o -> o !== p && o.x >= c.x - 5f && o.x <= c.r + 5f && o.y >= c.y - 5f && o.y <= c.b + 5f }) continue
                        rotulos.add(CtxRotulo(txt, c, idCaja, p.x, p.y))
                        break
                    }
                }

            return Contexto(lineas, puntos, rotulos, vecinaDe)
        }
    }
}
