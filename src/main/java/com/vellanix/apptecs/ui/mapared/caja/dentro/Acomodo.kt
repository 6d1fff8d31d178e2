/*
 * Turns a caja's data into fixed geometry in dp for the map strip and the fibre diagram, and
 * answers which element a touch hits. armar places the caja marker and stacks cable blocks
 * alternately left and right. It then lays the splitters down the middle, ordered by depth.
 * Finally it builds fibre routes from the unions and parent links and adds a legend or a warning.
 * The tap methods read only the rectangles and points it stored, so drawing and hit-testing share
 * the same numbers.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import java.util.Locale
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Acomodo del lienzo "Por dentro": arriba el mapa (alto [altoMapa]) con la marca de la caja y
 * los tramos de sus cables; abajo el diagrama con un bloque de hilos por cable (a los lados),
 * los splitters al centro y las rutas de fibra entre ellos. Todo en dp.
 */
class Acomodo internal constructor(
    val ancho: Float,
    val alto: Float,
    val altoMapa: Float,
    internal val vista: VistaMapa,
    val esCierre: Boolean,
    val bloques: List<GBloque>,
    val splitters: List<GSplitter>,
    val rutas: List<GRuta>,
    val marca: Pt,
    val marcaTxt: String,
    val marcaEtiqueta: Cuadro,
    val norte: Pt,
    val leyenda: Pt?,
    val aviso: GAviso?,
) {
    /** Toque en el mapa: la pastilla o el tramo de un cable. */
    fun tocarMapa(x: Float, y: Float): Toque? {
        // Anything below the map strip belongs to the diagram.
        if (y > altoMapa) return null
        // Pills are checked before segments, so a pill wins over a nearby route.
        bloques.firstOrNull { it.pastilla.contiene(x, y) }?.let { return Toque(cable = it.clave) }
        for (b in bloques) {
            for (i in 0 until b.tramo.size - 1) {
                // A tap within 12 dp of any segment of the cable's map route is a hit; a route
                // with fewer than two points has no segments.
                if (distSeg(x, y, b.tramo[i], b.tramo[i + 1]) <= 12f) return Toque(cable = b.clave)
            }
        }
        return null
    }

    /** Toque en el diagrama (o en el mapa, si cae arriba). */
    fun tocar(x: Float, y: Float): Toque? {
        // Splitters are tested before cable blocks, because a block's highlight spans half the
        // width and reaches the centre, where splitters sit. The live button is tested before the
        // body so that it reports verEnVivo.
        if (y <= altoMapa) return tocarMapa(x, y)
        for (s in splitters) {
            if (s.boton?.contiene(x, y) == true) return Toque(splitter = s.s.id, verEnVivo = true)
            if (s.cuerpo.contiene(x, y) || s.tarjeta?.contiene(x, y) == true) return Toque(splitter = s.s.id)
        }
        bloques.firstOrNull { it.resalte.contiene(x, y) }?.let { return Toque(cable = it.clave) }
        return null
    }

    companion object {
        private const val GAP = 12f

        /** Profundidad del splitter: 1 si no cuelga de otro de esta caja. */
        fun armarProf(d: EDatos, s: EDSplitter): Int {
            // Each non-null parent id adds one, even an id not found here, after which the walk
            // stops. The cap of 16 keeps a parent loop from running forever. For example, a
            // splitter under a root splitter gives 2.
            var p = 1
            var padre = s.padre
            while (padre != null && p < 16) {
                p++
                padre = d.splitters.find { it.id == padre }?.padre
            }
            return p
        }

        /** Potencia de luz, p. ej. "-18.4 dBm". */
        fun fmtLuz(v: Double): String = String.format(Locale.US, "%.1f dBm", v)

        /**
         * Projects the point onto line a–b and clamps t to [0,1], so the nearest point stays on
         * the segment; a zero-length segment uses a. With a=(0,0) and b=(10,0), the point (5,3)
         * gives t=0.5 and distance 3, and (15,0) clamps to t=1 and gives 5.
         */
        private fun distSeg(x: Float, y: Float, a: Pt, b: Pt): Float {
            val dx = b.x - a.x; val dy = b.y - a.y
            val l2 = dx * dx + dy * dy
            val t = if (l2 == 0f) 0f else (((x - a.x) * dx + (y - a.y) * dy) / l2).coerceIn(0f, 1f)
            return hypot(x - (a.x + t * dx), y - (a.y + t * dy))
        }

        internal fun armar(d: EDatos, ancho: Float, altoMapa: Float, vista: VistaMapa): Acomodo {
            // ── mapa ──
            val marca = vista.px(d.lat, d.lon, ancho)
            val wEtq = d.nombre.length * 6f + 12f
            // The label is 6 dp per character plus 12, centred under the marker and kept 2 dp from
            // the edges. coerceAtLeast keeps the upper bound from falling below 2, which would
            // make coerceIn throw when the canvas is narrower than the label.
            val marcaEtiqueta = Cuadro((marca.x - wEtq / 2f).coerceIn(2f, (ancho - wEtq - 2f).coerceAtLeast(2f)), marca.y + 18f, wEtq, 16f)
            val norte = Pt(ancho - 22f, 22f)

            // ── bloques: más hilos primero; pares a la izquierda, nones a la derecha ──
            val cables = d.cables.sortedWith(compareByDescending<EDCable> { it.hilos }.thenBy { it.id })
            // Hilo numbers used per cable, counting both ends of every union. These fill the pins
            // and feed the unused count in the warning.
            val usados = HashMap<Int, MutableSet<Int>>()
            for (u in d.uniones) {
                usados.getOrPut(u.cable) { HashSet() } += u.hilo
                if (u.destCable != null && u.destHilo != null) usados.getOrPut(u.destCable) { HashSet() } += u.destHilo
            }
            val yIni = altoMapa + 20f
            // Next free top on each side: index 0 is left, 1 is right.
            val yLado = floatArrayOf(yIni, yIni)
            // After sorting by hilos descending then id, index 0 goes left, 1 right, and so on, so
            // the two largest cables start side by side.
            val bloques = cables.mapIndexed { idx, c ->
                val lado = if (idx % 2 == 0) -1 else 1
                val k = if (lado < 0) 0 else 1
                val yTop = yLado[k]
                // Cables of up to 24 hilos get the wider pin spacing. The bar is 16 plus
                // (hilos-1)·paso tall, so 12 hilos span 16 + 11·paso.
                val paso = if (c.hilos <= 24) Dim.PASO_MAX else Dim.PASO_MIN
                val radio = if (paso >= Dim.PASO_MAX) 6f else 4.5f
                val xBarra = if (lado < 0) 14f else ancho - 20f
                val xPin = if (lado < 0) xBarra + 20f else xBarra - 14f
                val xLinea0 = if (lado < 0) xBarra + 6f else xBarra
                val yBarra = yTop + 34f
                val y0 = yBarra + 8f
                val altoBarra = 16f + (c.hilos - 1) * paso
                val pines = (1..c.hilos).map { h -> GPin(h, xPin, y0 + (h - 1) * paso, h in (usados[c.id] ?: emptySet<Int>())) }
                val xTexto = if (lado < 0) xBarra else ancho - 14f
                val color = Dim.colorTipo(c.tipo)
                // tramo en el mapa y punto de salida del cable, a unos 40 dp de la marca
                val tramo = c.tramo.map { vista.px(it[0], it[1], ancho) }
                val lejos = tramo.maxByOrNull { hypot(it.x - marca.x, it.y - marca.y) }
                // The exit points toward the route point farthest from the marker. If no route
                // point is more than 1 dp away, it uses the cable's grados, or idx·90, minus 90,
                // so that 0° points up on screen, where y grows downward.
                val ang = if (lejos != null && hypot(lejos.x - marca.x, lejos.y - marca.y) > 1f)
                    Math.atan2((lejos.y - marca.y).toDouble(), (lejos.x - marca.x).toDouble())
                else Math.toRadians((c.grados ?: (idx * 90.0)) - 90.0)
                // The exit point sits 48 dp from the marker along that angle, and the pill is
                // centred on it and clamped inside the map strip.
                val pe = Pt(marca.x + 48f * cos(ang).toFloat(), marca.y + 48f * sin(ang).toFloat())
                // Up to 18 characters of the far end's name, or of the cable name; the pill width
                // is 6 dp per character plus 14.
                val pastillaTxt = (c.otro ?: c.nombre).take(18)
                val wP = pastillaTxt.length * 6f + 14f
                val pastilla = Cuadro(
                    (pe.x - wP / 2f).coerceIn(2f, (ancho - wP - 2f).coerceAtLeast(2f)),
                    (pe.y - 9f).coerceIn(2f, (altoMapa - 20f).coerceAtLeast(2f)), wP, 18f,
                )
                val xMin = minOf(xBarra, xPin) - 8f
                // Tap area covering the cable's half of the width, from the title to the bar
                // bottom.
                val resalte = Cuadro(if (lado < 0) 6f else ancho / 2f, yTop - 4f, ancho / 2f - 6f, yBarra + altoBarra - yTop + 10f)
                yLado[k] = yBarra + altoBarra + 28f
                GBloque(
                    cable = c, lado = lado, idx = idx, xBarra = xBarra, yBarra = yBarra, altoBarra = altoBarra,
                    xLinea0 = xLinea0, xPin = xPin, paso = paso, radio = radio, y0 = y0, pines = pines,
                    titulo = c.nombre.ifEmpty { "Cable ${c.id}" },
                    sub = "${c.hilos} hilos · " + (c.otro?.let { "hacia $it" } ?: "punta libre"),
                    xTexto = if (lado < 0) maxOf(xTexto, xMin) else xTexto, yTitulo = yTop + 12f, ySub = yTop + 24f,
                    color = color, resalte = resalte, tramo = tramo, manguera = emptyList(),
                    mangMapa = listOf(marca, pe), pe = pe, pastillaTxt = pastillaTxt, pastilla = pastilla,
                )
            }

            // ── splitters al centro, por profundidad, nivel e id ──
            val ordenados = d.splitters.sortedWith(
                compareBy<EDSplitter> { armarProf(d, it) }.thenBy { it.nivel }.thenBy { it.id })
            // Splitters stack downward from here. Sorting by depth first keeps each parent above
            // its children.
            var ySp = yIni + 30f
            val w = 56f
            val xTip = ancho / 2f - w / 2f - 10f
            val splitters = ordenados.map { s ->
                val gap = if (s.salidas <= 16) GAP else 8f
                val alto = (s.salidas - 1) * gap
                val y0 = ySp
                val hijos = d.splitters.filter { it.padre == s.id }
                // An output is taken if it is listed in ocupadas, feeds a child splitter, or is
                // reached by a union.
                val salidas = (1..s.salidas).map { o ->
                    val ocupada = o in s.ocupadas || hijos.any { it.padreSalida == o } ||
                        d.uniones.any { it.destSplitter == s.id && it.destSalida == o }
                    GSalida(o, xTip + w + 6f, y0 + (o - 1) * gap, ocupada)
                }
                // The services card, with the live button in its lower part, exists only when
                // servicios is above zero.
                val tarjeta = if ((s.servicios ?: 0) > 0) Cuadro(xTip - 20f, y0 + alto + 46f, w + 60f, 84f) else null
                val boton = tarjeta?.let { Cuadro(it.x + 10f, it.y + 48f, it.w - 20f, 26f) }
                // The next splitter starts 40 dp below the card, or 80 dp below the last output
                // when there is no card.
                ySp = (tarjeta?.b ?: (y0 + alto + 40f)) + 40f
                // Outgoing light is shown only on splitters that have no child here.
                GSplitter(
                    s = s, xTip = xTip, cy = y0 + alto / 2f, w = w, y0 = y0, alto = alto, salidas = salidas,
                    nombreTxt = s.nombre.ifEmpty { "Splitter 1:${s.salidas}" },
                    subTxt = "1:${s.salidas} · nivel ${s.nivel}",
                    tarjeta = tarjeta, boton = boton, luzEntra = null,
                    luzSale = if (hijos.isEmpty()) d.luzSale?.let { fmtLuz(it) } else null,
                    xLuzSale = xTip + w + 14f, yLuzSale = y0 - 16f,
                )
            }

            // ── rutas de fibra ──
            val bloquePorId = bloques.associateBy { it.clave }
            val splPorId = splitters.associateBy { it.s.id }
            // Moves a pin point 50 dp toward the centre: rightward for left blocks, leftward for
            // right blocks.
            fun salePin(b: GBloque, p: Pt) = Pt(p.x - b.lado * 50f, p.y)
            val rutas = ArrayList<GRuta>()
            for (u in d.uniones) {
                val b = bloquePorId[u.cable] ?: continue
                // Unions that name an unknown cable, or a hilo outside its pins, are skipped.
                if (b.pin(u.hilo) == null) continue
                val p0 = b.puerto(u.hilo)
                val color = Dim.colorHilo(u.hilo)
                val sp = u.destSplitter?.let { splPorId[it] }
                val bDest = u.destCable?.let { bloquePorId[it] }
                if (sp != null) {
                    // Without an output, the fibre enters at the splitter tip from the left. With
                    // an output, it ends at that output from the right, and an out-of-range output
                    // drops the union.
                    val fin = if (u.destSalida == null) sp.tip
                    else sp.salidas.getOrNull(u.destSalida - 1)?.let { Pt(it.x, it.y) } ?: continue
                    val c2 = if (u.destSalida == null) Pt(fin.x - 50f, fin.y) else Pt(fin.x + 50f, fin.y)
                    rutas += GRuta(listOf(p0, salePin(b, p0), c2, fin), true, intArrayOf(b.clave, sp.clave), color, true, false)
                } else if (bDest != null && u.destHilo != null && bDest.pin(u.destHilo) != null) {
                    val p1 = bDest.puerto(u.destHilo)
                    rutas += GRuta(listOf(p0, salePin(b, p0), salePin(bDest, p1), p1), true,
                        intArrayOf(b.clave, bDest.clave), color, true, false)
                }
            }
            // splitters en cascada: de la salida del padre a la punta del hijo
            for (s in splitters) {
                // Each child joins its parent's output, defaulting to output 1. A missing parent
                // or output draws nothing.
                val padre = s.s.padre?.let { splPorId[it] } ?: continue
                val sal = padre.salidas.getOrNull((s.s.padreSalida ?: 1) - 1) ?: continue
                val ini = Pt(sal.x, sal.y)
                val fin = s.tip
                rutas += GRuta(listOf(ini, Pt(ini.x + 40f, ini.y), Pt(fin.x - 40f, fin.y), fin), true,
                    intArrayOf(padre.clave, s.clave), 0xFF4361EE.toInt(), false, true)
            }

            // ── leyenda o aviso, debajo de todo ──
            var yFin = maxOf(yLado[0], yLado[1], ySp)
            // The legend sits below the lowest of both sides and the splitters, and reserves 56
            // dp.
            val leyenda = if (splitters.isNotEmpty()) Pt(ancho / 2f - 50f, yFin).also { yFin += 56f } else null
            val aviso = if (splitters.isEmpty()) {
                // Without splitters, a warning box goes at the bottom, with two equal boxes side
                // by side beneath it.
                val caja = Cuadro(12f, yFin, ancho - 24f, 84f)
                val wc = (ancho - 36f) / 2f
                // Total hilos minus the used ones; for example, 24 + 12 hilos with 5 used leaves
                // 31.
                val sinUsar = cables.sumOf { c -> c.hilos - (usados[c.id]?.size ?: 0) }
                GAviso(
                    caja, TextosDentro.avisoSinSplitter(d, d.uniones), 3, d.uniones.size, sinUsar,
                    Cuadro(12f, caja.b + 10f, wc, 52f), Cuadro(24f + wc, caja.b + 10f, wc, 52f),
                ).also { yFin = caja.b + 72f }
            } else null

            // The total height leaves 24 dp below the last element.
            return Acomodo(
                ancho, yFin + 24f, altoMapa, vista, d.esCierre, bloques, splitters, rutas,
                marca, d.nombre, marcaEtiqueta, norte, leyenda, aviso,
            )
        }
    }
}
