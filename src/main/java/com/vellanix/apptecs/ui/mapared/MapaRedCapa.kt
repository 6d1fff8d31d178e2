package com.vellanix.apptecs.ui.mapared

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent

import com.vellanix.apptecs.data.api.dto.SitioRedDto

import kotlin.math.abs

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

/**
 * Capa osmdroid que dibuja MANUALMENTE cajas, cables y sitios (no usa sus
 * Marker/Polyline). Dibuja a resolución nativa (densidad del dispositivo),
 * así que se ve NÍTIDA a cualquier zoom digital. Filtra a los puntos del
 * viewport (culling) para mantenerse fluida con la red completa.
 *
 * Dibuja primero los cables existentes y después los de proyecto (quedan encima).
 */
class MapaRedCapa(density: Float, private val fontScale: Float) : Overlay() {

    var datos: DatosMapaRed? = null
        set(v) {
            // Comparing by identity means any new DatosMapaRed object clears the label width cache
            // and the tappable-label marker, even if its contents are equal. This matters because
            // anchos is indexed by position in cajas.
            if (v !== field) { field = v; anchos = null; nombresDe = null }
        }

    // Caché de anchos de los rótulos (se recalcula sólo cuando cambian los datos).
    private var anchos: FloatArray? = null

    /** Niveles de zoom que se suman al del mapa (zoom digital). */
    var nivelExtra = 0

    // Reglas de visibilidad por tipo.
    var verCables = true
    var verCajas = true
    var verSitios = true
    var verNombres = true          // rótulos de cajas (zoom alto)

    var miLat = Double.NaN; var miLon = Double.NaN
    var soloProyecto = false

    // Selección (controlada desde la pantalla): resalte + rótulo.
    var selCaja = -1
    var selCable = -1

    // Datos cuyos rótulos se dibujaron en el último frame (para poder tocarlos).
    private var nombresDe: DatosMapaRed? = null

    // Acomodo de rótulos para que no queden encima de nada (caja / sitio).
    private val acomodo = AcomodoRotulos()
    /**
     * Maps each mark index returned by acomodo.marca to the box's position in dt.cajas, not to
     * caja.id. It doubles in size when a mark index would fall outside it.
     */
    private var deMarca = IntArray(128) // índice de caja de cada rótulo decidido

    // Toque largo (mantener): cable más cercano (o null), y punto del mapa.
    var alMantener: (CableRed?, Double, Double) -> Unit = { _, _, _ -> }

    var alTocarCaja: (CajaRed) -> Unit = {}
    var alTocarCable: (CableRed) -> Unit = {}
    var alTocarSitio: (SitioRedDto) -> Unit = {}

    private val dp = density

    private val pLinea = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    private val pRell = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val pTrazo = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val pTexto = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.DEFAULT_BOLD }
    private val pNombre = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.DEFAULT_BOLD; color = 0xFF1B1F23.toInt() }

    private val ambar = 0xFFC87000.toInt()      // marcas de proyecto
    private val verdeD = 0xFF3D6A1A.toInt()
    private val tealD = 0xFF12455A.toInt()      // puntas / sitios
    private val teal = 0xFF246B83.toInt()       // líneas de cable

    private val path = Path()
    private val rect = RectF()
    private val pt = Point()
    private val geo = GeoPoint(0.0, 0.0)
    /**
     * Dash lengths are given in dp and scaled by density, so the pattern looks the same on every
     * screen.
     */
    private val dashProyecto: DashPathEffect by lazy { DashPathEffect(floatArrayOf(4f * dp, 8f * dp), 0f) }
    private val dashCaja: DashPathEffect by lazy { DashPathEffect(floatArrayOf(3f * dp, 3.2f * dp), 0f) }

    /**
     * By default the result is written into the shared pt, so read it before the next px call.
     */
    private fun px(pj: Projection, lat: Double, lon: Double, out: Point = pt): Point {
        geo.setCoords(lat, lon); return pj.toPixels(geo, out)
    }

    override fun draw(c: Canvas, pj: Projection) {
        val dt = datos ?: return
        val zoom = pj.zoomLevel.toDouble() + nivelExtra
        // margen del viewport para no cortar bruscamente al borde.
        val bb = pj.boundingBox
        // A 10% margin on each side. For example, a viewport 0.02° tall is extended 0.002° north
        // and south, so shapes don't pop at the edge.
        val dLat = (bb.latNorth - bb.latSouth) * 0.10
        val dLon = (bb.lonEast - bb.lonWest) * 0.10
        val nN = bb.latNorth + dLat; val sS = bb.latSouth - dLat
        val eE = bb.lonEast + dLon; val wW = bb.lonWest - dLon

        // 1) CABLES (el RESALTE del seleccionado va DEBAJO de todos).
        if (verCables) {
            for (cb in dt.cables) {
                // This pass draws only the selected cable's wide translucent highlight. Because it
                // runs before all normal cables, the highlight stays underneath.
                if (cb.id != selCable || cb.id < 0) continue
                if (cb.maxLat < sS || cb.minLat > nN || cb.maxLon < wW || cb.minLon > eE) continue
                armarPath(pj, cb); pLinea.pathEffect = null; pLinea.color = 0x66CC8400
                pLinea.strokeWidth = dpToPx(14f); c.drawPath(path, pLinea)
            }
            // existentes primero, proyecto después (quedan encima).
            for (fase in 0..1) for (cb in dt.cables) {
                val esProy = fase == 1
                if (esProy != cb.proyecto) continue
                if (soloProyecto && !cb.proyecto) continue
                if (!ReglasNivel.cableVisible(cb.nivel, zoom)) continue
                if (cb.maxLat < sS || cb.minLat > nN || cb.maxLon < wW || cb.minLon > eE) continue
                armarPath(pj, cb)
                // Trunk (nivel 0) is 5dp, nivel 3 is 2.5dp, and everything else is 3.5dp. For
                // example, at density 3 a trunk line is 15px.
                val line = dpToPx(if (cb.nivel == 0) 5f else if (cb.nivel == 3) 2.5f else 3.5f)
                // proyecto: ÁMBAR discontinuo (igual que la caja proyectada).
                if (cb.proyecto) { pLinea.color = if (cb.color != 0) cb.color else ambar; pLinea.pathEffect = dashProyecto }
                else { pLinea.color = if (cb.color != 0) cb.color else if (cb.nivel == 0) tealD else teal; pLinea.pathEffect = null }
                pLinea.strokeWidth = line
                c.drawPath(path, pLinea)
            }
            // pLinea is shared across frames. Clearing the dash keeps a project dash from leaking
            // into later strokes.
            pLinea.pathEffect = null
        }

        // Seleccionados (caja tildada + extremos del cable) para no taparlos de rótulo.
        val sCaja = if (selCaja >= 0) dt.cajaPorId[selCaja] else null
        val sCable = if (selCable >= 0) dt.cables.find { it.id == selCable } else null
        val sA = sCable?.dto?.a?.let { dt.cajaPorId[it] }
        val sB = sCable?.dto?.b?.let { dt.cajaPorId[it] }

        // ¿Se ponen nombres? Entonces las cajas se marcan en el acomodo y los
        // sitios cuentan como zona ocupada.
        val nombresVis = verCajas && verNombres && ReglasNivel.nombreVisible(zoom)
        // Cleared every frame, so a frame that draws no names leaves none tappable in
        // onSingleTapConfirmed.
        nombresDe = null
        if (nombresVis) {
            pNombre.textSize = dpToPx(10.5f) * fontScale
            // The cache is reused only while its size matches the box list. A 0 entry means the
            // width has not been measured yet.
            anchos = anchos.let { if (it != null && it.size == dt.cajas.size) it else FloatArray(dt.cajas.size) }
            acomodo.empezar()
        }

        // Índice real por posición dentro de dt.cajas, no por caja.id.
        // 2) CAJAS (cierre = cuadro redondeado; derivación = círculo con centro) y 3) SITIOS.
        if (verCajas) for ((i, caja) in dt.cajas.withIndex()) {
            if (caja.lat < sS || caja.lat > nN || caja.lon < wW || caja.lon > eE) continue
            if (soloProyecto && !caja.proyecto) continue
            if (!ReglasNivel.cajaVisible(caja.esCierre, zoom)) continue
            px(pj, caja.lat, caja.lon)
            val cx = pt.x.toFloat(); val cy = pt.y.toFloat()
            dibujarCaja(c, caja, cx, cy, caja.id == selCaja)
            if (nombresVis) {
                val esSel = caja === sCaja || caja === sA || caja === sB
                // los seleccionados no llevan nombre acomodado: tienen su rótulo propio.
                val g = if (esSel) 0f else anchos!![i].let { if (it == 0f) (pNombre.measureText(caja.rotulo) + dpToPx(10f)).also { v -> anchos!![i] = v } else it }
                // 18dp for the selected box matches the highlight circle dibujarCaja draws around
                // it.
                val marca = acomodo.marca(cx, cy, if (caja === sCaja) dpToPx(18f) else dpToPx(11.5f), g)
                if (marca >= deMarca.size) deMarca = deMarca.copyOf(deMarca.size * 2)
                deMarca[marca] = i
            }
        }
        if (verSitios) {
            pTexto.textSize = dpToPx(12f) * fontScale
            // While this is true, dibujarSitio registers every pill and its anchor as fixed
            // obstacles. Sites only block names when names are being placed, and the flag is reset
            // right after so no other drawing registers.
            fijando = nombresVis
            for (s in dt.sitios) {
                val la = s.lat ?: continue; val lo = s.lon ?: continue
                if (la < sS || la > nN || lo < wW || lo > eE) continue
                px(pj, la, lo); dibujarSitio(c, s.nombre ?: "", pt.x.toFloat(), pt.y.toFloat())
            }
            fijando = false
        }

        // 4) Rótulos des-enredados, SOLO si hay entre 1 y MAX_NOMBRES marcas.
        //    Sin caché por zoom: se reacomodan en cada frame.
        pTexto.textSize = dpToPx(11.5f) * fontScale
        // Names are placed only with 1 to MAX_NOMBRES marks. Above that the step is skipped
        // entirely and only selected labels show.
        if (nombresVis && acomodo.n in 1..MAX_NOMBRES) {
            // The selected labels' boxes are registered as fixed before acomodar, so placed names
            // avoid them. cuadroRotulo leaves its result in the shared rect.
            if (sCaja != null) { cuadroRotulo(pj, sCaja); acomodo.fijo(rect.left, rect.top, rect.right, rect.bottom) }
            if (sA != null) { cuadroRotulo(pj, sA); acomodo.fijo(rect.left, rect.top, rect.right, rect.bottom) }
            if (sB != null) { cuadroRotulo(pj, sB); acomodo.fijo(rect.left, rect.top, rect.right, rect.bottom) }
            val alto = dpToPx(4f) + (pNombre.descent() - pNombre.ascent())
            acomodo.acomodar(alto, dpToPx(2.5f), dpToPx(1.5f), dpToPx(5f))
            dibujarNombres(c, dt, alto)
            // Tells the tap handler that the label positions in acomodo belong to this exact data
            // object.
            nombresDe = dt
        }

        // Drawn last so that selected names sit on top of cables, boxes, sites and placed names.
        if (sCaja != null) rotulo(c, pj, sCaja)
        if (sA != null) rotulo(c, pj, sA)
        if (sB != null) rotulo(c, pj, sB)

        // 5) POSICIÓN PROPIA (si hay fix).
        if (!miLat.isNaN() && !miLon.isNaN()) {
            px(pj, miLat, miLon); val cx = pt.x.toFloat(); val cy = pt.y.toFloat()
            // Translucent halo, white ring, then solid dot, drawn from largest to smallest.
            pRell.color = 0x3806B6D4; c.drawCircle(cx, cy, dpToPx(16f), pRell)
            pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(cx, cy, dpToPx(9f), pRell)
            pRell.color = 0xFF06B6D4.toInt(); c.drawCircle(cx, cy, dpToPx(6f), pRell)
        }
    }

    // ---- cables ----
    // Tramos de menos de 2 px se DESCARTAN (no se ven y multiplican el path).
    private fun armarPath(pj: Projection, cb: CableRed) {
        path.rewind()
        var up = false
        var ux = 0f; var uy = 0f
        for (i in 0 until cb.n) {
            px(pj, cb.pts[i * 2], cb.pts[i * 2 + 1])
            val x = pt.x.toFloat(); val y = pt.y.toFloat()
            // tramo de <2 px: se salta salvo que sea el ÚLTIMO vértice (punta).
            if (up && i < cb.n - 1 && abs(x - ux) < 2f && abs(y - uy) < 2f) continue
            if (!up) { path.moveTo(x, y); up = true } else path.lineTo(x, y)
            ux = x; uy = y
        }
    }

    // ---- cajas ----
    private fun dibujarCaja(c: Canvas, cj: CajaRed, cx: Float, cy: Float, sel: Boolean) {
        // Half-size in dp: a selected box grows from 10 to 13.
        val aB = 10f; val aC = 10f; val s = 13f
        if (sel) {
            pRell.color = if (cj.proyecto) 0x59C87000 else 0x593D6A1A
            c.drawCircle(cx, cy, dpToPx(18f), pRell)
        }
        if (cj.esCierre) {
            val b = dpToPx(if (sel) s else aB); rect.set(cx - b, cy - b, cx + b, cy + b)
            if (cj.proyecto) {
                pRell.color = 0xFFFFFFFF.toInt(); c.drawRoundRect(rect, dpToPx(5f), dpToPx(5f), pRell)
                // The rect is inset by half the 3dp stroke, so the dashed border stays inside the
                // white fill.
                rect.inset(dpToPx(1.5f), dpToPx(1.5f)); pTrazo.color = ambar; pTrazo.strokeWidth = dpToPx(3f)
                pTrazo.pathEffect = dashCaja; c.drawRoundRect(rect, dpToPx(5f), dpToPx(5f), pTrazo); pTrazo.pathEffect = null
            } else {
                pRell.color = 0xFFFFFFFF.toInt(); c.drawRoundRect(rect, dpToPx(5f), dpToPx(5f), pRell)
                rect.inset(dpToPx(3f), dpToPx(3f)); pRell.color = tealD
                c.drawRoundRect(rect, dpToPx(3f), dpToPx(3f), pRell)
            }
        } else {
            // Derivación: PROYECTO = círculo CON ANILLO discontinuo.
            if (cj.proyecto) {
                val ro = dpToPx(if (sel) s else 11f)
                pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(cx, cy, ro, pRell)
                pTrazo.color = ambar; pTrazo.strokeWidth = dpToPx(3f); pTrazo.pathEffect = dashCaja
                c.drawCircle(cx, cy, ro - dpToPx(1.5f), pTrazo); pTrazo.pathEffect = null
            } else {
                val rc = dpToPx(if (sel) s else aC)
                pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(cx, cy, rc, pRell)
                pRell.color = verdeD; c.drawCircle(cx, cy, rc - dpToPx(3f), pRell)
            }
        }
    }

    // Sitio: píldora teal redondeada con ícono WiFi (arcos) + nombre; al pie,
    // ancla al punto real.
    // Mientras se acomodan los rótulos se REGISTRA cada sitio como un
    // hueco no pisable para los nombres de cajas.
    private var fijando = false

    private fun dibujarSitio(c: Canvas, nombre: String, cx: Float, cy: Float) {
        // El prefijo "Sitio" entra también en el ancho de la píldora.
        val etiqueta = if (nombre.startsWith("Sitio", true)) nombre else "Sitio $nombre"
        val txtW = pTexto.measureText(etiqueta)
        val padX = dpToPx(9f); val padY = dpToPx(5f)
        val ico = dpToPx(14f)
        val w = padX + ico + dpToPx(5f) + txtW + padX
        val h = padY * 2 + (pTexto.descent() - pTexto.ascent())
        // The bottom of the pill is 9dp above the site's point.
        val l = cx - w / 2f; val t = cy - dpToPx(9f)   // pie de la píldora sobre el punto
        rect.set(l, t - h, l + w, t)
        if (fijando) {
            acomodo.fijo(rect.left, rect.top, rect.right, rect.bottom)
            // The anchor dot area is also blocked, not just the pill.
            acomodo.fijo(cx - dpToPx(6f), cy - dpToPx(9f), cx + dpToPx(6f), cy + dpToPx(6f))
        }
        // sombra suave
        pRell.color = 0x33000000; rect.offset(0f, dpToPx(1.5f)); c.drawRoundRect(rect, dpToPx(10f), dpToPx(10f), pRell)
        rect.offset(0f, -dpToPx(1.5f))
        pRell.color = tealD; c.drawRoundRect(rect, dpToPx(10f), dpToPx(10f), pRell)
        // icono wifi (arcos + punto) centrado en el cuadro izquierdo
        val wx = rect.left + padX + ico / 2f; val wy = rect.centerY()
        pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(wx, wy, dpToPx(2f), pRell)
        pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.strokeWidth = dpToPx(1.4f)
        // rect is reused as the arc bounds from here on, so any use of the pill bounds must come
        // before this line.
        rect.set(wx - dpToPx(5f), wy - dpToPx(5f), wx + dpToPx(5f), wy + dpToPx(5f))
        c.drawArc(rect, -50f, 100f, false, pTrazo)
        c.drawArc(rect, 130f, 100f, false, pTrazo)
        val aro = RectF(wx - dpToPx(7f), wy - dpToPx(7f), wx + dpToPx(7f), wy + dpToPx(7f))
        c.drawArc(aro, -50f, 100f, false, pTrazo); c.drawArc(aro, 130f, 100f, false, pTrazo)
        // texto
        pTexto.color = 0xFFFFFFFF.toInt()
        // Baseline centering: centerY − (ascent + descent)/2.
        c.drawText(etiqueta, wx + ico / 2f + dpToPx(5f), wy - (pTexto.descent() + pTexto.ascent()) / 2f, pTexto)
        // ^ centrado vertical simple: baseline = centro - (asc+desc)/2
        // ancla: punto del sitio (sobre el pie de la píldora)
        pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(cx, cy, dpToPx(5f), pRell)
        pRell.color = tealD; c.drawCircle(cx, cy, dpToPx(3.2f), pRell)
    }

    // Cuadro del rótulo de una caja seleccionada, encima de su punto (queda en rect).
    private fun cuadroRotulo(pj: Projection, cj: CajaRed) {
        // Measures with pTexto, so its text size must already be set to the one rotulo() draws
        // with.
        px(pj, cj.lat, cj.lon); val w = pTexto.measureText(cj.nombre); val padY = dpToPx(3f)
        val h = padY * 2 + (pTexto.descent() - pTexto.ascent())
        // The label sits 20dp above the point, with 7dp of horizontal padding each side of the
        // text.
        rect.set(pt.x - w / 2f - dpToPx(7f), pt.y - dpToPx(20f) - h, pt.x + w / 2f + dpToPx(7f), pt.y - dpToPx(20f))
    }

    // Nombre de una caja (lo ÚLTIMO, encima de todo): siempre visible, con fondo
    // blanco OPACO para tapar a los de abajo.
    private fun rotulo(c: Canvas, pj: Projection, cj: CajaRed) {
        cuadroRotulo(pj, cj)
        pRell.color = 0x33000000
        rect.offset(0f, dpToPx(1f))
        c.drawRoundRect(rect, dpToPx(8f), dpToPx(8f), pRell)
        rect.offset(0f, -dpToPx(1f))
        pRell.color = 0xFFFFFFFF.toInt(); c.drawRoundRect(rect, dpToPx(8f), dpToPx(8f), pRell)
        pTexto.color = 0xFF1B1F23.toInt(); c.drawText(cj.nombre, rect.left + dpToPx(7f), rect.centerY() - (pTexto.descent() + pTexto.ascent()) / 2f, pTexto)
    }

    // Nombres acomodados: píldora blanca con sombra y el rótulo de la caja.
    private fun dibujarNombres(c: Canvas, dt: DatosMapaRed, alto: Float) {
        val radio = dpToPx(6f)
        // The baseline offset that centers the text vertically inside a pill of height alto.
        val base = alto / 2f - (pNombre.descent() + pNombre.ascent()) / 2f
        val cajas = dt.cajas
        for (i in 0 until acomodo.n) {
            if (!acomodo.tieneNombre(i)) continue
            val izquierda = acomodo.izquierda(i)
            val arriba = acomodo.arriba(i)
            rect.set(izquierda, arriba, izquierda + acomodo.anchoDe(i), arriba + alto)
            pRell.color = 0x2E000000
            rect.offset(0f, dpToPx(1f))
            c.drawRoundRect(rect, radio, radio, pRell)
            rect.offset(0f, -dpToPx(1f))
            pRell.color = 0xFFFFFFFF.toInt()
            c.drawRoundRect(rect, radio, radio, pRell)
            // deMarca turns the mark index back into a position in dt.cajas.
            c.drawText(cajas[deMarca[i]].rotulo, izquierda + dpToPx(5f), arriba + base, pNombre)
        }
    }

    // ---- toques: el segmento más cercano gana; cajas/sitios pisan al cable ----
    override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {
        val dt = datos ?: return false
        val pj = mapView.projection
        val zoom = mapView.zoomLevelDouble + nivelExtra
        val tx = e.x; val ty = e.y

        // 1) SITIOS primero — cuenta la píldora o el punto: gana el sitio más cercano.
        if (verSitios) {
            // The text size must match dibujarSitio, or the measured pill width differs from the
            // one drawn.
            pTexto.textSize = dpToPx(12f) * fontScale
            val bb = pj.boundingBox
            var best: SitioRedDto? = null; var bestD = Float.MAX_VALUE
            for (s in dt.sitios) {
                val la = s.lat ?: continue; val lo = s.lon ?: continue
                // Taps test only the bare viewport, with no 10% margin.
                if (la < bb.latSouth || la > bb.latNorth || lo < bb.lonWest || lo > bb.lonEast) continue
                px(pj, la, lo)
                val ax = pt.x.toFloat(); val ay = pt.y.toFloat()
                val txt = (s.nombre ?: ""); val full = if (txt.startsWith("Sitio", true)) txt else "Sitio $txt"
                // Same pill geometry as dibujarSitio, enlarged by 6dp on every side. Both must
                // change together.
                val w = dpToPx(9f) + dpToPx(14f) + dpToPx(5f) + pTexto.measureText(full) + dpToPx(9f)
                val h = dpToPx(5f) * 2 + (pTexto.descent() - pTexto.ascent())
                val t = ay - dpToPx(9f)
                val dentroPush = tx >= ax - w / 2 - dpToPx(6f) && tx <= ax + w / 2 + dpToPx(6f) && ty >= t - h - dpToPx(6f) && ty <= t + dpToPx(6f)
                val dd = (tx - ax) * (tx - ax) + (ty - ay) * (ty - ay)
                // A tap also counts when it lands within 24dp of the anchor point, even outside
                // the pill.
                val dent = dentroPush || dd <= dpToPx(24f) * dpToPx(24f)
                if (dent && dd < bestD) { bestD = dd; best = s }
            }
            // A site hit wins over boxes and cables.
            if (best != null) { alTocarSitio(best); return true }
        }

        // 2) CAJAS — gana la más cercana dentro del radio; si no, el texto de
        //    un rótulo des-enredado.
        if (verCajas) {
            // Only boxes within 26dp can win. For example, at density 2 bestD starts at 52² = 2704
            // px², and anything farther is never picked.
            val r2 = dpToPx(26f); var bestCj: CajaRed? = null; var bestD = r2 * r2
            val bb = pj.boundingBox
            for (cj in dt.cajas) {
                if (cj.lat < bb.latSouth || cj.lat > bb.latNorth || cj.lon < bb.lonWest || cj.lon > bb.lonEast) continue
                if (soloProyecto && !cj.proyecto) continue
                if (!ReglasNivel.cajaVisible(cj.esCierre, zoom)) continue
                px(pj, cj.lat, cj.lon)
                val dx = pt.x - tx; val dy = pt.y - ty
                val dd = dx * dx + dy * dy
                if (dd < bestD) { bestD = dd; bestCj = cj }
            }
            if (bestCj != null) { alTocarCaja(bestCj); return true }
            // Hidden or stale labels are not tappable, because nombresDe only matches data whose
            // names were placed in the last frame.
            if (nombresDe === dt) {
                val i = acomodo.nombreEn(tx, ty, dpToPx(4f))
                if (i >= 0) { alTocarCaja(dt.cajas[deMarca[i]]); return true }
            }
        }

        // 3) CABLES — grosor generoso.
        if (verCables) {
            val tol = dpToPx(22f)
            val tol2 = tol * tol; var mejor: CableRed? = null; var mejorD = tol2
            val bb = pj.boundingBox
            val dLat = (bb.latNorth - bb.latSouth) * 0.1; val dLon = (bb.lonEast - bb.lonWest) * 0.1
            for (cb in dt.cables) {
                if (soloProyecto && !cb.proyecto) continue
                if (!ReglasNivel.cableVisible(cb.nivel, zoom)) continue
                if (cb.maxLat < bb.latSouth - dLat || cb.minLat > bb.latNorth + dLat
                    || cb.maxLon < bb.lonWest - dLon || cb.minLon > bb.lonEast + dLon) continue
                // Starts fresh for each cable. The i > 0 check means the first vertex only seeds
                // the segment.
                var prevX = 0f; var prevY = 0f
                for (i in 0 until cb.n) {
                    px(pj, cb.pts[i * 2], cb.pts[i * 2 + 1])
                    val ax = pt.x.toFloat(); val ay = pt.y.toFloat()
                    if (i > 0) {
                        val d2 = distSeg2(tx, ty, prevX, prevY, ax, ay)
                        if (d2 < mejorD) { mejorD = d2; mejor = cb }
                    }
                    prevX = ax; prevY = ay
                }
            }
            mejor?.let { alTocarCable(it); return true }
        }
        return false
    }

    // Toque largo libre: el cable más cercano (opcional) + el punto del mapa.
    override fun onLongPress(e: MotionEvent, mapView: MapView): Boolean {
        val dt = datos ?: return false
        // With cables hidden, the long press is not consumed. Otherwise it is always consumed,
        // even when no cable is within 20dp, and mejor is then null.
        if (!verCables) return false
        val pj = mapView.projection; val zoom = mapView.zoomLevelDouble + nivelExtra
        val tx = e.x; val ty = e.y
        val tol = dpToPx(20f); val tol2 = tol * tol; var mejor: CableRed? = null; var mejorD = tol2
        val bb = pj.boundingBox; val dLat = (bb.latNorth - bb.latSouth) * 0.1; val dLon = (bb.lonEast - bb.lonWest) * 0.1
        for (cb in dt.cables) {
            if (soloProyecto && !cb.proyecto) continue
            if (!ReglasNivel.cableVisible(cb.nivel, zoom)) continue
            if (cb.maxLat < bb.latSouth - dLat || cb.minLat > bb.latNorth + dLat || cb.maxLon < bb.lonWest - dLon || cb.minLon > bb.lonEast + dLon) continue
            var prevX = 0f; var prevY = 0f
            for (i in 0 until cb.n) {
                px(pj, cb.pts[i * 2], cb.pts[i * 2 + 1])
                val ax = pt.x.toFloat(); val ay = pt.y.toFloat()
                if (i > 0) { val d2 = distSeg2(tx, ty, prevX, prevY, ax, ay); if (d2 < mejorD) { mejorD = d2; mejor = cb } }
                prevX = ax; prevY = ay
            }
        }
        // Converts the screen tap back into a map coordinate for the callback.
        val gp = pj.fromPixels(tx.toInt(), ty.toInt())
        alMantener(mejor, gp.latitude, gp.longitude)
        return true
    }

    /**
     * Returns the squared distance, which avoids a square root because callers compare against
     * squared tolerances.
     */
    private fun distSeg2(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val vx = bx - ax; val vy = by - ay
        val l2 = vx * vx + vy * vy
        // The projection onto the segment is clamped to its ends. A zero-length segment measures
        // to point a. For example, a=(0,0), b=(10,0), p=(15,3): tt is 1.5, clamped to 1, leaving
        // (5,3) and a result of 34.
        val tt = if (l2 == 0f) 0f else (((px - ax) * vx + (py - ay) * vy) / l2).coerceIn(0f, 1f)
        val ex = px - (ax + tt * vx); val ey = py - (ay + tt * vy)
        return ex * ex + ey * ey
    }

    private companion object { const val MAX_NOMBRES = 700 }

    private fun dpToPx(v: Float) = v * dp
}
