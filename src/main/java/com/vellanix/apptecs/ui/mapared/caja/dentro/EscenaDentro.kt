/*
 * Draws the inside-of-box diagram and the context map for one Acomodo onto an Android Canvas, with
 * coordinates in dp. The constructor builds Paths once from the layout's blocks, routes and
 * splitters, and the draw methods look them up by index, so those lists stay parallel to
 * a.bloques, a.rutas and a.splitters. One stroke paint, one fill paint, one text paint and one
 * RectF are shared by every step, so each step sets its own color, alpha and width. encendidos
 * turns a selection into the lit key set both draw methods take. prepararContexto builds the
 * CtxListo that dibujarMapa paints under the cables.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.StyleSpan
import kotlin.math.hypot

/** Claves encendidas por la selección. */
internal fun encendidos(a: Acomodo, sel: SelDentro?): Set<Int>? = when (sel) {
    // A null selection yields null, which alfa reads as nothing dimmed. A cable selection lights
    // only the cable's id.
    null -> null
    is SelDentro.DeCable -> setOf(sel.id)
    is SelDentro.DeSplitter -> {
        // Splitter keys carry the CLAVE_SPLITTER offset, so splitter 3 becomes 1000003 and stays
        // apart from cable ids below the offset.
        val clave = Dim.CLAVE_SPLITTER + sel.id
        val s = HashSet<Int>().apply { add(clave) }
        // Todas las claves de las rutas que pasan por el splitter.
        for (ruta in a.rutas) if (clave in ruta.claves) s.addAll(ruta.claves.asList())
        // When no route passes through the splitter, the set holds only its own key.
        s
    }
}

/**
 * Lienzo del diagrama "Dentro de la caja" y del mapa de contexto.
 *
 * Todas las coordenadas llegan ya en dp; el texto se dibuja con el tamaño escalado por la
 * densidad de pantalla y el lienzo se reduce en la misma proporción mientras se escribe.
 */
internal class EscenaDentro(val a: Acomodo, val densidad: Float = 1f) {

    private val FONDO = 0xFFF4F6F8.toInt()   // color de fondo (también el del halo del texto)
    private val GRIS = 0xFF4A5568.toInt()    // barra vertical de los bloques

    /**
     * Round caps and joins give thick lines and hoses rounded ends. Every caller reassigns color,
     * alpha, width and dash because the paint is shared.
     */
    private val pTrazo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    private val pRell = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Shared by texto, anchoDp and recortar. Each sets textSize and typeface before use, since the
     * last caller's values remain.
     */
    private val pTxt = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    /**
     * Scratch rectangle, reset with set before each rounded rectangle or bar.
     */
    private val rect = RectF()

    // Los caminos del acomodo, hechos una sola vez.
    private val tramos = a.bloques.map { poli(it.tramo, 6f) }
    /**
     * Cable tramos use a 6 dp corner radius and hoses 12 dp. All three lists follow a.bloques
     * order and are read with the same index i.
     */
    private val mangueras = a.bloques.map { poli(it.manguera, 12f) }
    private val manguerasMapa = a.bloques.map { poli(it.mangMapa, 12f) }

    /**
     * A NaN, infinite, zero or negative density falls back to 1, so the 1/density scale in texto
     * never divides by zero.
     */
    private val factorDensidad = densidad.takeIf { it.isFinite() && it > 0f } ?: 1f

    /**
     * Smooth routes become one cubic curve, which needs at least four points. The others become
     * rounded polylines with an 8 dp radius, kept in a.rutas order.
     */
    private val rutas = a.rutas.map { r -> if (r.suave) cubica(r.pts) else poli(r.pts, 8f) }
    /**
     * A triangle with its apex at (xTip, cy) and a vertical base at xTip + w that reaches 10 dp
     * beyond y0 and y0 + alto.
     */
    private val poligonos = a.splitters.map { s ->
        Path().apply {
            moveTo(s.xTip, s.cy)
            lineTo(s.xTip + s.w, s.y0 - 10f)
            lineTo(s.xTip + s.w, s.y0 + s.alto + 10f)
            close()
        }
    }

    /** Polilínea con cada codo redondeado por una curva cuadrática de hasta `radio`. */
    private fun poli(p: List<Pt>, radio: Float = 12f): Path = Path().apply {
        if (p.isEmpty()) return@apply
        moveTo(p[0].x, p[0].y)
        // Only interior points get a rounded corner. The first point is the moveTo and the last is
        // joined after the loop.
        for (i in 1 until p.size - 1) {
            val a = p[i - 1]; val b = p[i]; val c = p[i + 1]
            val l1 = hypot((b.x - a.x).toDouble(), (b.y - a.y).toDouble()).toFloat()
            val l2 = hypot((c.x - b.x).toDouble(), (c.y - b.y).toDouble()).toFloat()
            // The radius is capped at half the shorter neighboring segment, so consecutive corners
            // never overlap. Example: a=(0,0), b=(10,0), c=(10,4), radio 12 gives l1=10, l2=4 and
            // rr=min(12,2)=2.
            val rr = minOf(radio, minOf(l1, l2) / 2f)
            // A zero-length segment from a repeated point would divide by zero below, so that
            // corner is drawn sharp.
            if (l1 == 0f || l2 == 0f || rr <= 0f) {
                lineTo(b.x, b.y); continue
            }
            // Continuing the example, the curve enters at (8,0), 2 back along a→b, and leaves at
            // (10,2), 2 along b→c, with b as the control point.
            val inX = b.x - (b.x - a.x) / l1 * rr
            val inY = b.y - (b.y - a.y) / l1 * rr
            val outX = b.x + (c.x - b.x) / l2 * rr
            val outY = b.y + (c.y - b.y) / l2 * rr
            lineTo(inX, inY)
            quadTo(b.x, b.y, outX, outY)
        }
        // A single point gives a bare moveTo, so nothing is stroked.
        if (p.size > 1) lineTo(p.last().x, p.last().y)
    }

    /**
     * p[1] and p[2] are the control points. Fewer than four points throws an
     * IndexOutOfBoundsException.
     */
    private fun cubica(p: List<Pt>): Path = Path().apply {
        moveTo(p[0].x, p[0].y); cubicTo(p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y)
    }

    /**
     * Full opacity when nothing is selected or when any of the keys is lit, otherwise 80 of 255.
     * Example: lit {5} with keys 5 and 1000003 gives 255, while lit {7} gives 80.
     */
    private fun alfa(lit: Set<Int>?, vararg claves: Int): Int =
        if (lit == null || claves.any { it in lit }) 255 else 80

    private fun Canvas.linea(p: Path, color: Int, w: Float, alfa: Int, dash: DashPathEffect? = null) {
        pTrazo.color = color; pTrazo.alpha = alfa; pTrazo.strokeWidth = w; pTrazo.pathEffect = dash
        // The dash is cleared after drawing so the next stroke on the shared paint is solid.
        drawPath(p, pTrazo); pTrazo.pathEffect = null
    }

    /**
     * Escribe `t` con el tamaño en dp, ya escalado por la densidad.
     * `ancla`: 0 = izquierda, 1 = centro, otro valor = derecha. `halo` repinta el texto por
     * detrás con el color del fondo.
     */
    private fun Canvas.texto(
        t: String, x: Float, y: Float, tam: Float, color: Int,
        negrita: Boolean = false, ancla: Int = 0, alfa: Int = 255, halo: Boolean = false,
    ) {
        // The pixel size is tam times density, and the 1/density scale below brings it back to tam
        // dp. For example, tam 10 at density 3 is set as 30 and appears at 10 dp.
        pTxt.textSize = tam * factorDensidad
        pTxt.typeface = if (negrita) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Bold comes only from the typeface, never from synthetic emboldening.
        pTxt.isFakeBoldText = false
        pTxt.textAlign = when (ancla) { 0 -> Paint.Align.LEFT; 1 -> Paint.Align.CENTER; else -> Paint.Align.RIGHT }
        // The canvas is translated before scaling, so the anchor stays at (x, y) in dp and the
        // text is drawn at the origin. restore undoes both.
        save()
        translate(x, y)

        // Todo el texto se escala dentro de esta base unitaria.
        scale(1f / factorDensidad, 1f / factorDensidad)

        if (halo) {
            // The halo is a stroke in the background color, drawn first and 3 * density pixels
            // wide, which is 3 dp after scaling. The fill then lands on top with a clear rim.
            pTxt.style = Paint.Style.STROKE; pTxt.strokeWidth = 3f * factorDensidad; pTxt.color = FONDO
            pTxt.alpha = alfa; drawText(t, 0f, 0f, pTxt); pTxt.style = Paint.Style.FILL
        }
        // Style and width are reset for the fill even without a halo, since the shared paint may
        // have been left as a stroke.
        pTxt.style = Paint.Style.FILL; pTxt.strokeWidth = 0f; pTxt.color = color
        pTxt.alpha = alfa; drawText(t, 0f, 0f, pTxt)
        restore()
    }

    /** Ancho, en dp, que ocuparía el texto al tamaño dado. */
    private fun anchoDp(t: String, tam: Float, negrita: Boolean): Float {
        pTxt.textSize = tam * factorDensidad
        pTxt.typeface = if (negrita) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Measured in pixels at the scaled size, then divided back. At density 2, tam 10 is
        // measured at 20 px, and a text 80 px wide returns 40 dp.
        return pTxt.measureText(t) / factorDensidad
    }

    /** Corta `t` hasta que quepa en `max` (dp) añadiendo los puntos suspensivos. */
    private fun recortar(t: String, tam: Float, negrita: Boolean, max: Float): String {
        pTxt.textSize = tam * factorDensidad
        pTxt.typeface = if (negrita) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // The dp limit is turned into pixels to compare with measureText: max 50 at density 2 is
        // 100 px.
        val limite = max * factorDensidad
        if (pTxt.measureText(t) <= limite) return t
        var n = t.length
        // Characters are dropped from the end until the prefix plus the ellipsis fits. n stops at
        // 1, so the first character is kept even if it still overflows. trimEnd removes a space
        // left before the ellipsis.
        while (n > 1 && pTxt.measureText(t, 0, n) + pTxt.measureText("…") > limite) n--
        return t.substring(0, n).trimEnd() + "…"
    }

    // ---------------------------------------------------------------- diagrama
    fun dibujarDiagrama(
        c: Canvas, sel: SelDentro?, lit: Set<Int>?, conBoton: Boolean, conMangueras: Boolean,
    ) {
        // Layers are painted back to front: background, bars and straight wires, routes, pin
        // circles, block labels, splitters, legend and notice, then hoses over everything.
        val AN = a.ancho; val AL = a.alto
        // fondo de todo el lienzo
        pRell.color = FONDO; pRell.alpha = 255
        c.drawRect(0f, 0f, AN, AL, pRell)

        // Cable blocks are matched by their key. Splitter keys use the same 1000000 offset as
        // Dim.CLAVE_SPLITTER and encendidos, and must stay equal to it.
        val selCaja = (sel as? SelDentro.DeCable)?.id
        // las claves de los splitters van desplazadas en 1000000
        val selSpl = (sel as? SelDentro.DeSplitter)?.let { it.id + 1000000 }

        // resalte del cable seleccionado + bloques
        for (b in a.bloques) {
            // The local a is the alpha and shadows the Acomodo property, so inside these loops the
            // layout is reached as this.a.
            val a = alfa(lit, b.clave)
            if (selCaja == b.clave) {
                rect.set(b.resalte.x, b.resalte.y, b.resalte.r, b.resalte.b)
                // Selection tint at alpha 33 of 255, then a full-opacity 1.5 dp outline in the
                // cable color.
                pRell.color = b.color; pRell.alpha = 33
                c.drawRoundRect(rect, 10f, 10f, pRell)
                pTrazo.color = b.color; pTrazo.alpha = 255; pTrazo.strokeWidth = 1.5f
                c.drawRoundRect(rect, 10f, 10f, pTrazo)
            }
            // barra vertical + hilo recto de cada pin
            rect.set(b.xBarra, b.yBarra, b.xBarra + 6f, b.yBarra + b.altoBarra)
            pRell.color = GRIS; pRell.alpha = a; c.drawRoundRect(rect, 3f, 3f, pRell)
            for (p in b.pines) {
                if (Dim.esBlanco(p.h)) { // borde gris tras el blanco
                    // The gray line is 4.2 dp and the fiber 2.8 dp, leaving a 0.7 dp rim on each
                    // side.
                    pTrazo.color = 0xFFC9CED3.toInt(); pTrazo.alpha = a; pTrazo.strokeWidth = 4.2f
                    c.drawLine(b.xLinea0, p.y, b.xPin, p.y, pTrazo)
                }
                pTrazo.color = Dim.colorHilo(p.h); pTrazo.alpha = a; pTrazo.strokeWidth = 2.8f
                c.drawLine(b.xLinea0, p.y, b.xPin, p.y, pTrazo)
            }
        }

        // rutas de fibra
        a.rutas.forEachIndexed { i, r ->
            val a = alfa(lit, *r.claves)
            // The halo is a 7.9 dp stroke in the background color that blanks whatever already
            // lies under the route.
            if (r.halo) c.linea(rutas[i], FONDO, 7.9f, a)
            // Non-cascade routes get a 4 dp gray casing under their 2.4 dp line, a 0.8 dp border
            // on each side. Cascade routes are 2.6 dp with no casing.
            if (!r.cascada) c.linea(rutas[i], 0xFFA0AEC0.toInt(), 4f, a)
            c.linea(rutas[i], r.color, if (r.cascada) 2.6f else 2.4f, a)
        }
        // glifos: círculo de cada pin + número; con radio grande el número va dentro.
        for (b in a.bloques) {
            val a = alfa(lit, b.clave)
            // From radius 5.6 up, each pin shows its number inside, bold, 1.16 radii high and
            // lowered 0.42 radius toward the center. Smaller pins label only 1 and multiples of 5,
            // outside the circle.
            val grueso = b.radio >= 5.6f
            for (p in b.pines) {
                val blanco = Dim.esBlanco(p.h)
                // Unused pins are light gray and used ones take the fiber color. A used white
                // fiber also gets a gray outline so it shows on the light background.
                pRell.color = if (p.usado) Dim.colorHilo(p.h) else 0xFFD5DBE1.toInt()
                pRell.alpha = a; c.drawCircle(p.x, p.y, b.radio, pRell)
                pTrazo.color = if (p.usado && blanco) 0xFFC9CED3.toInt() else 0xFFFFFFFF.toInt()
                pTrazo.alpha = a; pTrazo.strokeWidth = 1.1f; c.drawCircle(p.x, p.y, b.radio, pTrazo)
                val col = if (!p.usado) 0xFF888899.toInt() else if (blanco) 0xFF888888.toInt() else 0xFFFFFFFF.toInt()
                if (grueso) {
                    c.texto(p.h.toString(), p.x, p.y + b.radio * 0.42f, b.radio * 1.16f, col, true, 1, a)
                } else if (p.h == 1 || p.h % 5 == 0) { // solo el 1 y los múltiplos de 5
                    // Outside labels sit 2 dp past the circle. When lado is below zero they go to
                    // the right, left-anchored; otherwise they go to the left, right-anchored.
                    c.texto(p.h.toString(),
                        if (b.lado < 0) p.x + b.radio + 2f else p.x - b.radio - 2f,
                        p.y + 2.3f, 6.5f, 0xFF556070.toInt(), true, if (b.lado < 0) 0 else 2, a, halo = true)
                }
            }
        }
        // título y subtítulo de cada bloque
        for (b in a.bloques) {
            val a = alfa(lit, b.clave); val ancla = if (b.lado < 0) 0 else 2
            // Ancho disponible para las etiquetas: media anchura menos un margen fijo.
            val maxTxt = this.a.ancho / 2f - 22f
            val titulo = recortar(b.titulo, 10.5f, true, maxTxt)
            val sub = recortar(b.sub, 9f, false, maxTxt)
            // The background box is the width of the wider of title and subtitle plus 8, giving 4
            // dp padding. x0 starts 4 dp left of xTexto for left-anchored text, or the box ends 4
            // dp right of it for right-anchored text.
            val w = maxOf(anchoDp(titulo, 10.5f, true), anchoDp(sub, 9f, false)) + 8f
            val x0 = if (b.lado < 0) b.xTexto - 4f else b.xTexto + 4f - w
            // The box spans from 12 dp above the title baseline to 4 dp below the subtitle
            // baseline. Its opaque fill hides routes behind the labels.
            rect.set(x0, b.yTitulo - 12f, x0 + w, b.ySub + 4f)
            pRell.color = FONDO; pRell.alpha = 255; c.drawRoundRect(rect, 4f, 4f, pRell)
            if (selCaja == b.clave) { pRell.color = b.color; pRell.alpha = 33
                c.drawRoundRect(rect, 4f, 4f, pRell) }
            c.texto(titulo, b.xTexto, b.yTitulo, 10.5f, 0xFF1A2733.toInt(), true, ancla, a)
            c.texto(sub, b.xTexto, b.ySub, 9f, 0xFF5B6570.toInt(), false, ancla, a)
        }
        // splitters
        a.splitters.forEachIndexed { i, s ->
            val a = alfa(lit, s.clave)
            if (selSpl == s.clave) {
                rect.set(s.resalte.x, s.resalte.y, s.resalte.r, s.resalte.b)
                // The color literal carries its own alpha, but the alpha set next replaces it with
                // 26 of 255.
                pRell.color = 0x1A246B83; pRell.alpha = 26
                c.drawRoundRect(rect, 14f, 14f, pRell)
                pTrazo.color = 0xFF246B83.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 2f
                // The outline is dashed 5 on 4 dp, and the effect is cleared right after so later
                // strokes are solid.
                pTrazo.pathEffect = DashPathEffect(floatArrayOf(5f, 4f), 0f)
                c.drawRoundRect(rect, 14f, 14f, pTrazo); pTrazo.pathEffect = null
            }
            pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = a
            c.drawPath(poligonos[i], pRell)
            c.linea(poligonos[i], 0xFF333333.toInt(), 1.5f, a)
            pRell.color = 0xFF333333.toInt(); pRell.alpha = a
            c.drawCircle(s.xTip, s.cy, 4.5f, pRell)
            // puntos de salida + número
            val gap = if (s.salidas.size > 1) s.salidas[1].y - s.salidas[0].y else 12f
            val radio = minOf(4.8f, gap * 0.45f)
            for (sal in s.salidas) {
                pRell.color = if (sal.ocupada) 0xFF4361EE.toInt() else 0xFF0BC5EA.toInt()
                pRell.alpha = a; c.drawCircle(sal.x, sal.y, radio, pRell)
                pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = a; pTrazo.strokeWidth = 1.2f
                c.drawCircle(sal.x, sal.y, radio, pTrazo)
                // Every output is numbered when the gap is at least 8.5; otherwise only 1 and
                // multiples of 5 are. The number is right-anchored 4 dp inside the base, at size
                // 7.5 from a gap of 10.5 up and 6.4 below that.
                if (gap >= 8.5f || sal.num == 1 || sal.num % 5 == 0) {
                    c.texto(sal.num.toString(), s.xTip + s.w - 4f, sal.y + 2.6f,
                        if (gap >= 10.5f) 7.5f else 6.4f, 0xFF666677.toInt(), ancla = 2, alfa = a)
                }
            }
            // encabezado
            val cxs = s.xTip + s.w / 2f
            // Name and subtitle are centered under the triangle, 24 and 35 dp below its lower
            // edge.
            c.texto(s.nombreTxt, cxs, s.y0 + s.alto + 24f, 10.5f, 0xFF1A2733.toInt(), true, 1, a)
            c.texto(s.subTxt, cxs, s.y0 + s.alto + 35f, 9.5f, 0xFF5B6570.toInt(), ancla = 1, alfa = a)
            // luz de entrada y de salida (con halo)
            s.luzEntra?.let { c.texto(it, 8f, s.cy + 24f, 9f, 0xFF444455.toInt(), true, alfa = a, halo = true) }
            s.luzSale?.let {
                c.texto(it, s.xLuzSale, s.yLuzSale + 6f, 9f, 0xFF444455.toInt(), true, alfa = a, halo = true)
            }
            // tarjeta
            s.tarjeta?.let { t ->
                rect.set(t.x, t.y, t.r, t.b); pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = a
                c.drawRoundRect(rect, 12f, 12f, pRell)
                pTrazo.color = 0xFFDFE5E8.toInt(); pTrazo.alpha = a; pTrazo.strokeWidth = 1f
                c.drawRoundRect(rect, 12f, 12f, pTrazo)
                // A null count shows as 0, and only exactly 1 takes the singular wording.
                val serv = s.s.servicios ?: 0
                c.texto(if (serv == 1) "1 servicio" else "$serv servicios", t.x + 10f, t.y + 20f,
                    13.5f, 0xFF1A2733.toInt(), true, alfa = a)
                c.texto(if (serv == 1) "cuelga de este splitter" else "cuelgan de este splitter",
                    t.x + 10f, t.y + 35f, 11f, 0xFF5B6570.toInt(), alfa = a)
                s.boton?.let { bo ->
                    if (conBoton) {
                        rect.set(bo.x, bo.y, bo.r, bo.b); pRell.color = 0xFFEAF3F6.toInt(); pRell.alpha = a
                        c.drawRoundRect(rect, 12f, 12f, pRell)
                        c.texto("Verlos en vivo", bo.x + bo.w / 2f, bo.y + 16f, 11.5f,
                            0xFF12455A.toInt(), true, 1, a)
                    }
                }
            }
        }
        // leyenda y aviso, si el acomodo los trae
        a.leyenda?.let { ly ->
            listOf(0xFF4361EE.toInt() to "salida ocupada", 0xFF0BC5EA.toInt() to "salida libre",
                0xFFD5DBE1.toInt() to "hilo sin usar").forEachIndexed { i, (col, txt) ->
                pRell.color = col; pRell.alpha = 255; c.drawCircle(ly.x + 5f, ly.y + 5f + i * 16f, 4.8f, pRell)
                // Rows are 16 dp apart, and each baseline sits 3.2 dp below its dot's center. The
                // colors repeat those used for outputs and unused pins.
                c.texto(txt, ly.x + 14f, ly.y + 8.2f + i * 16f, 9.5f, 0xFF444455.toInt())
            }
        }
        a.aviso?.let { av ->
            rect.set(av.caja.x, av.caja.y, av.caja.r, av.caja.b)
            pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255; c.drawRoundRect(rect, 12f, 12f, pRell)
            pTrazo.color = 0xFFDFE5E8.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1f
            c.drawRoundRect(rect, 12f, 12f, pTrazo)
            // el globito "i"
            val ix = av.caja.x + 21f; val iy = av.caja.y + 20f
            // The info glyph is a circle centered 21 and 20 dp from the card corner, with a
            // centered bold i.
            pTrazo.color = 0xFF246B83.toInt(); pTrazo.strokeWidth = 1.6f; c.drawCircle(ix, iy, 8.5f, pTrazo)
            c.texto("i", ix, iy + 4.2f, 12f, 0xFF246B83.toInt(), true, 1)
            // el texto, en negrita hasta el primer punto
            run {
                // The wrap width in pixels is the card width minus 56 dp, times density, and at
                // least 40. Example: w 300 at density 2 gives 488.
                val anchoTxt = ((av.caja.w - 46f - 10f) * factorDensidad).toInt().coerceAtLeast(40)
                val ss = SpannableString(av.texto)
                // Bold covers the text up to and including the first period. With no period the
                // span is empty and nothing is bold.
                val fin = av.texto.indexOf('.').let { if (it < 0) 0 else it + 1 }
                ss.setSpan(StyleSpan(Typeface.BOLD), 0, fin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val tp = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
                    textSize = 12.5f * factorDensidad; color = 0xFF3A4650.toInt()
                }
                val layout = StaticLayout.Builder.obtain(ss, 0, ss.length, tp, anchoTxt)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(0f, 1.2f).build()
                c.save()
                // Same translate-then-scale as texto, so the pixel-sized layout lands at offset
                // 38, 11 dp inside the card.
                c.translate(av.caja.x + 38f, av.caja.y + 11f)
                c.scale(1f / factorDensidad, 1f / factorDensidad)
                layout.draw(c)
                c.restore()
            }
            listOf(Triple(av.cUniones, "Uniones", av.uniones), Triple(av.cSinUsar, "Hilos sin usar", av.sinUsar))
                .forEach { (card, etq, num) ->
                    rect.set(card.x, card.y, card.r, card.b); pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255
                    c.drawRoundRect(rect, 12f, 12f, pRell)
                    // Stroke alpha is not set here and stays at 255 from the card border above.
                    pTrazo.color = 0xFFDFE5E8.toInt(); pTrazo.strokeWidth = 1f
                    c.drawRoundRect(rect, 12f, 12f, pTrazo)
                    c.texto(etq, card.x + 10f, card.y + 18f, 11.5f, 0xFF5B6570.toInt())
                    c.texto(num.toString(), card.x + 10f, card.y + 39f, 17f, 0xFF1A2733.toInt(), true)
                }
        }
        // mangueras del diagrama
        if (conMangueras) {
            a.bloques.forEachIndexed { i, b ->
                val a = alfa(lit, b.clave)
                // A selected cable's hose first gets an 18 dp glow at alpha 77. Then come a 9 dp
                // white casing, the 6 dp color and a dashed white center line at 90% of the alpha,
                // so 80 gives 72.
                if (selCaja == b.clave) c.linea(mangueras[i], b.color, 18f, 77)
                c.linea(mangueras[i], 0xFFFFFFFF.toInt(), 9f, a)
                c.linea(mangueras[i], b.color, 6f, a)
                c.linea(mangueras[i], 0xFFFFFFFF.toInt(), 1.6f, (a * 0.9f).toInt(), DashPathEffect(floatArrayOf(3f, 9f), 0f))
            }
        }
    }

    // ---------------------------------------------------------------- mapa de contexto
    /** El contexto junto con sus líneas ya convertidas en caminos. */
    class CtxListo(val ctx: Contexto, val caminos: List<Path>)
    /**
     * Reads pts as x, y pairs; a line needs at least two values, and a final unpaired value is
     * ignored. The paths keep ctx.lineas order so dibujarContexto can pair them by index.
     */
    fun prepararContexto(ctx: Contexto): CtxListo =
        CtxListo(ctx, ctx.lineas.map { ln ->
            Path().apply {
                moveTo(ln.pts[0], ln.pts[1])
                var i = 2; while (i + 1 < ln.pts.size) { lineTo(ln.pts[i], ln.pts[i + 1]); i += 2 }
            }
        })

    /**
     * Paints lines, then point markers, then labels, so the labels stay on top.
     */
    private fun dibujarContexto(c: Canvas, k: CtxListo) {
        val dash = DashPathEffect(floatArrayOf(5f, 4f), 0f)
        k.ctx.lineas.forEachIndexed { i, ln ->
            val gor = when (ln.nivel) { 0 -> 2.6f; 3 -> 1.5f; else -> 2f }
            // Project lines are orange and dashed 5 on 4 at alpha 150. Other lines are solid at
            // alpha 140, in a darker blue for level 0.
            if (ln.proyecto) c.linea(k.caminos[i], 0xFFC87000.toInt(), gor, 150, dash)
            else c.linea(k.caminos[i], if (ln.nivel == 0) 0xFF12455A.toInt() else 0xFF246B83.toInt(), gor, 140)
        }
        k.ctx.puntos.forEach { p ->
            val r = 4.2f + (if (p.directa) 1f else 0f)
            when (p.tipo) {
                // Tipo 1 is a square, 2 a circle with a white dot regardless of proyecto, and
                // anything else a circle. Project squares and circles get a white fill with a
                // dashed orange outline.
                1 -> { // cuadrado
                    val d = 3.8f + (if (p.directa) 1f else 0f)
                    rect.set(p.x - d, p.y - d, p.x + d, p.y + d)
                    pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255
                    if (p.proyecto) {
                        c.drawRoundRect(rect, 1.5f, 1.5f, pRell)
                        pTrazo.color = 0xFFC87000.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1.6f
                        pTrazo.pathEffect = DashPathEffect(floatArrayOf(2.5f, 2.2f), 0f)
                        c.drawRoundRect(rect, 1.5f, 1.5f, pTrazo); pTrazo.pathEffect = null
                    } else {
                        pRell.color = 0xFF12455A.toInt(); c.drawRoundRect(rect, 1.5f, 1.5f, pRell)
                        pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1.5f
                        c.drawRoundRect(rect, 1.5f, 1.5f, pTrazo)
                    }
                }
                2 -> { // círculo con punto blanco
                    pRell.color = 0xFF12455A.toInt(); pRell.alpha = 255
                    c.drawCircle(p.x, p.y, 4.5f + (if (p.directa) 1f else 0f), pRell)
                    pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1.5f
                    c.drawCircle(p.x, p.y, 4.5f + (if (p.directa) 1f else 0f), pTrazo)
                    pRell.color = 0xFFFFFFFF.toInt(); c.drawCircle(p.x, p.y, 1.6f, pRell)
                }
                else -> { // círculo
                    if (p.proyecto) {
                        pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255; c.drawCircle(p.x, p.y, r, pRell)
                        pTrazo.color = 0xFFC87000.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1.6f
                        pTrazo.pathEffect = DashPathEffect(floatArrayOf(2.5f, 2.2f), 0f)
                        c.drawCircle(p.x, p.y, r, pTrazo); pTrazo.pathEffect = null
                    } else {
                        pRell.color = 0xFF3D6A1A.toInt(); pRell.alpha = 255; c.drawCircle(p.x, p.y, r, pRell)
                        pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1.5f
                        c.drawCircle(p.x, p.y, r, pTrazo)
                    }
                }
            }
        }
        k.ctx.rotulos.forEach { ro ->
            rect.set(ro.caja.x, ro.caja.y, ro.caja.r, ro.caja.b)
            pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 215; c.drawRoundRect(rect, 5f, 5f, pRell)
            // Labels sit on white at alpha 215, centered, with the baseline 9.2 dp below the box
            // top.
            c.texto(ro.texto, ro.caja.x + ro.caja.w / 2f, ro.caja.y + 9.2f, 8.5f, 0xFF1A2733.toInt(), ancla = 1, alfa = 255)
        }
    }

    /**
     * Everything is clipped to ancho by altoMapa, and the final restore undoes the clip. The order
     * is: context, cable tramos, hoses, box mark and its label, cable pills, north arrow, bottom
     * border.
     */
    fun dibujarMapa(c: Canvas, sel: SelDentro?, lit: Set<Int>?, contexto: CtxListo? = null) {
        val selCaja = (sel as? SelDentro.DeCable)?.id
        c.save()
        c.clipRect(0f, 0f, a.ancho, a.altoMapa) // solo el área del mapa
        if (contexto != null) {
            // Si el contexto no se puede pintar, el mapa sigue sin él.
            try { dibujarContexto(c, contexto) } catch (e: Throwable) {}
        }
        a.bloques.forEachIndexed { i, b ->
            val a = alfa(lit, b.clave)
            // Project cables draw their colored line dashed 7 on 6.
            val dash = if (b.cable.proyecto) DashPathEffect(floatArrayOf(7f, 6f), 0f) else null
            // Selection adds an 18 dp glow at alpha 77 and 2 dp more on the white casing and the
            // colored line, making them 10 and 7.
            if (selCaja == b.clave) c.linea(tramos[i], b.color, 18f, 77)
            c.linea(tramos[i], 0xFFFFFFFF.toInt(), 8f + if (selCaja == b.clave) 2f else 0f, a)
            c.linea(tramos[i], b.color, 5f + if (selCaja == b.clave) 2f else 0f, a, dash)
        }
        a.bloques.forEachIndexed { i, b ->
            val a = alfa(lit, b.clave)
            if (selCaja == b.clave) c.linea(manguerasMapa[i], b.color, 18f, 77)
            c.linea(manguerasMapa[i], 0xFFFFFFFF.toInt(), 9f, a)
            c.linea(manguerasMapa[i], b.color, 6f, a)
            c.linea(manguerasMapa[i], 0xFFFFFFFF.toInt(), 1.6f, (a * 0.9f).toInt(), DashPathEffect(floatArrayOf(3f, 9f), 0f))
        }
        // The box mark is a translucent 15 dp ring, then a square when esCierre is true or a green
        // circle otherwise.
        val m = a.marca
        pTrazo.color = 0xFF246B83.toInt(); pTrazo.alpha = 115; pTrazo.strokeWidth = 3f
        c.drawCircle(m.x, m.y, 15f, pTrazo)
        if (a.esCierre) {
            rect.set(m.x - 8f, m.y - 8f, m.x + 8f, m.y + 8f)
            pRell.color = 0xFF12455A.toInt(); pRell.alpha = 255; c.drawRoundRect(rect, 3f, 3f, pRell)
            pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 3f
            c.drawRoundRect(rect, 3f, 3f, pTrazo)
        } else {
            pRell.color = 0xFF3D6A1A.toInt(); pRell.alpha = 255; c.drawCircle(m.x, m.y, 8f, pRell)
            pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 3f
            c.drawCircle(m.x, m.y, 8f, pTrazo)
        }
        val me = a.marcaEtiqueta
        rect.set(me.x, me.y, me.r, me.b)
        pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255; c.drawRoundRect(rect, 8f, 8f, pRell)
        pTrazo.color = 0xFFD5DBE1.toInt(); pTrazo.strokeWidth = 1f; c.drawRoundRect(rect, 8f, 8f, pTrazo)
        // The label is trimmed to the box width minus 6 dp and centered.
        c.texto(recortar(a.marcaTxt, 9.5f, true, me.w - 6f), me.x + me.w / 2f, me.y + 11.6f,
            9.5f, 0xFF1A2733.toInt(), true, 1)
        a.bloques.forEachIndexed { i, b ->
            val a = alfa(lit, b.clave); val pq = b.pastilla
            if (selCaja == b.clave) {
                // A selected pill gets a halo 3 dp larger on each side, at alpha 77.
                rect.set(pq.x - 3f, pq.y - 3f, pq.r + 3f, pq.b + 3f)
                pRell.color = b.color; pRell.alpha = 77; c.drawRoundRect(rect, 12f, 12f, pRell)
            }
            rect.set(pq.x, pq.y, pq.r, pq.b)
            pRell.color = b.color; pRell.alpha = a; c.drawRoundRect(rect, 9f, 9f, pRell)
            pTrazo.color = 0xFFFFFFFF.toInt(); pTrazo.alpha = a; pTrazo.strokeWidth = 2f
            c.drawRoundRect(rect, 9f, 9f, pTrazo)
            c.texto(b.pastillaTxt, pq.x + pq.w / 2f, pq.y + 12.3f, 9.5f, 0xFFFFFFFF.toInt(), true, 1, a)
        }
        // norte + borde inferior del mapa
        val no = a.norte
        pRell.color = 0xFFFFFFFF.toInt(); pRell.alpha = 255; c.drawCircle(no.x, no.y, 11f, pRell)
        pTrazo.color = 0xFFD5DBE1.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1f
        c.drawCircle(no.x, no.y, 11f, pTrazo)
        // A red triangle above the center, with an N below it, inside a white circle.
        val flecha = Path().apply {
            moveTo(no.x, no.y - 9f); lineTo(no.x - 3.5f, no.y - 3f); lineTo(no.x + 3.5f, no.y - 3f); close()
        }
        pRell.color = 0xFFC62828.toInt(); c.drawPath(flecha, pRell)
        c.texto("N", no.x, no.y + 7f, 8.5f, 0xFF12455A.toInt(), true, 1)
        pTrazo.color = 0xFFC5CCD2.toInt(); pTrazo.alpha = 255; pTrazo.strokeWidth = 1f
        // Drawn 0.5 dp above altoMapa so the 1 dp line stays inside the clip.
        c.drawLine(0f, a.altoMapa - 0.5f, a.ancho, a.altoMapa - 0.5f, pTrazo)
        c.restore()
    }
}
