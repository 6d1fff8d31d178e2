package com.vellanix.apptecs.ui.detalle.tabs.mapa

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import kotlin.math.hypot

/**
 * MapView osmdroid con edición de la ruta por gestos:
 * - **un dedo** sobre un vértice = arrastrarlo; sobre el cuerpo de un tramo =
 *   insertar un vértice nuevo y arrastrarlo; soltar = un único commit; un tap
 *   (sin mover) sobre una caja cercana abre su tarjeta, en otro lugar pide
 *   agregar un punto.
 * - **dos dedos** = el mapa toma el gesto (pellizco, zoom/rotación); un arrastre
 *   en curso se revierte a la lista original.
 */
class MapaRutaView(ctx: Context) : MapView(ctx) {

    /**
     * RESTO means one finger is still down after a two-finger gesture; the map keeps receiving
     * events until it is cancelled on release.
     */
    private enum class Modo { NINGUNO, TOQUE, ARRASTRE, DOS_DEDOS, RESTO }

    var gestos: GestosRuta? = null

    private var modo = Modo.NINGUNO
    private var downX = 0f
    private var downY = 0f
    private var idx = -1
    /**
     * Snapshot of the points at DOWN; committing it reverts a drag.
     */
    private var original: List<DoubleArray> = emptyList()
    /**
     * Reused by px() so projection does not allocate a Point per call.
     */
    private val pt = Point()

    private fun dp(v: Float) = v * resources.displayMetrics.density

    private fun px(g: GeoPoint): FloatArray {
        projection.toPixels(g, pt)
        return floatArrayOf(pt.x.toFloat(), pt.y.toFloat())
    }

    /**
     * Distance from (x, y) to segment a-b, with the projection clamped to the ends. Example:
     * a=(0,0), b=(10,0), (5,3) gives 3; (15,0) clamps t to 1 and gives 5.
     */
    private fun distSeg(x: Float, y: Float, a: FloatArray, b: FloatArray): Float {
        val dx = b[0] - a[0]; val dy = b[1] - a[1]
        val len2 = dx * dx + dy * dy
        // A zero-length segment measures to a.
        val t = (if (len2 == 0f) 0f else ((x - a[0]) * dx + (y - a[1]) * dy) / len2).coerceIn(0f, 1f)
        return hypot((x - (a[0] + t * dx)).toDouble(), (y - (a[1] + t * dy)).toDouble()).toFloat()
    }

    private fun geo(x: Float, y: Float) =
        projection.fromPixels(x.toInt(), y.toInt()) as GeoPoint

    /** Repinta la polyline con el estado actual. */
    private fun redibujarLinea(g: GeoPoint, gs: GestosRuta) {
        // Order is nap, points, casa; a null end is left out.
        val lista = buildList {
            gs.nap?.let { add(it) }
            gs.puntos.forEach { add(GeoPoint(it[0], it[1])) }
            gs.casa?.let { add(it) }
        }
        gs.halo?.setPoints(lista)
        gs.linea?.setPoints(lista)
        invalidate()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val gs = gestos
        // sin gestos y sin un gesto de dos dedos en curso -> pase normal
        if (gs == null && modo != Modo.DOS_DEDOS && modo != Modo.RESTO)
            return super.dispatchTouchEvent(ev)
        if (gs == null) {
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) modo = Modo.NINGUNO
            return super.dispatchTouchEvent(ev)
        }
        fun commitArrastre() {
            if (modo == Modo.ARRASTRE) gs.cb.onCommit(original)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from stealing the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                downX = ev.x; downY = ev.y; idx = -1
                // Each array is cloned, so later edits to gs.puntos never reach the snapshot.
                original = gs.puntos.map { it.clone() }
                modo = Modo.TOQUE
                // ¿cerca de un vértice? (radio de 24dp)
                val r = dp(24f)
                var mejor = Float.MAX_VALUE
                gs.puntos.forEachIndexed { i, q ->
                    val s = px(GeoPoint(q[0], q[1]))
                    val d = hypot((downX - s[0]).toDouble(), (downY - s[1]).toDouble()).toFloat()
                    // The closest vertex inside the radius wins; on a tie the lower index stays.
                    if (d <= r && d < mejor) { mejor = d; idx = i }
                }
                if (idx >= 0) {
                    modo = Modo.ARRASTRE
                    return true   // un dedo; cualquier segundo dedo lo toma el mapa
                }
                // sino: ¿clic sobre la línea? -> vértice nuevo ahí; pero solo en
                // el cuerpo del tramo: cerca de los extremos (30% del tramo, como
                // mucho el radio) no se inserta nada
                val nap = gs.nap; val casa = gs.casa
                // lista has at least nap and casa, so lista[1] and lista[size - 2] exist; with no
                // points both are the nap-casa segment.
                if (nap != null && casa != null) {
                    val lista = buildList {
                        add(px(nap))
                        gs.puntos.forEach { add(px(GeoPoint(it[0], it[1]))) }
                        add(px(casa))
                    }
                    fun hypot2(a: FloatArray, b: FloatArray) =
                        hypot((a[0] - b[0]).toDouble(), (a[1] - b[1]).toDouble()).toFloat()
                    val inicio = lista.first(); val fin = lista.last()
                    // Example: a 50px end segment with r = 48px gives rInicio = min(48, 15) =
                    // 15px.
                    val rInicio = minOf(r, hypot2(lista[1], inicio) * 0.3f)
                    val rFin    = minOf(r, hypot2(lista[lista.size - 2], fin) * 0.3f)
                    val enElInicio = hypot2(floatArrayOf(downX, downY), inicio) <= rInicio
                    val enElFin    = hypot2(floatArrayOf(downX, downY), fin)    <= rFin
                    if (!enElInicio && !enElFin) {
                    var mejorD = Float.MAX_VALUE; var pos = -1
                    // Segment i runs from lista[i] to lista[i + 1], so inserting at pos in puntos
                    // lands between them.
                    for (i in 0 until lista.size - 1) {
                        val d = distSeg(downX, downY, lista[i], lista[i + 1])
                        if (d <= dp(20f) && d < mejorD) { mejorD = d; pos = i }
                    }
                    if (pos >= 0) {
                        val g = geo(downX, downY)
                        // puntos and marcadores must stay index-aligned; both insert at pos.
                        gs.puntos.add(pos, doubleArrayOf(g.latitude, g.longitude))
                        val marker = gs.nuevoMarcador(g.latitude, g.longitude)
                        gs.marcadores.add(pos, marker)
                        overlays.add(marker)
                        idx = pos
                        modo = Modo.ARRASTRE
                        redibujarLinea(g, gs)
                        // commit se difiere al UP (no un encode por píxel del drag)
                    }
                    } // fin: tap no cayó en los extremos del tramo
                }
                // DOWN is always consumed, so the map only sees a gesture once a second finger
                // arrives.
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // un segundo dedo convierte el gesto en gesto de mapa: un arrastre
                // en curso se revierte (commit de la lista original), el mapa
                // recibe un DOWN sintético del primer dedo y de ahí en más se
                // delega (pan, pellizco, rotación)
                commitArrastre()
                // Already DOS_DEDOS means a third finger, so the synthetic DOWN is sent only once.
                val first = modo == Modo.DOS_DEDOS
                modo = Modo.DOS_DEDOS
                if (!first) {
                    // The map never saw the first DOWN; this starts its gesture at pointer 0
                    // before the real POINTER_DOWN.
                    val cancel = MotionEvent.obtain(ev.downTime, ev.eventTime,
                        MotionEvent.ACTION_DOWN, ev.getX(0), ev.getY(0), 0)
                    super.dispatchTouchEvent(cancel)   // mismo pointerId 0: el MOVE sigue el hilo
                    cancel.recycle()
                }
                return super.dispatchTouchEvent(ev)
            }

            // al levantar un dedo del gesto de dos dedos, si queda uno solo se
            // pasa a RESTO (el gesto se cancela en el mapa al soltar)
            MotionEvent.ACTION_POINTER_UP -> {
                if (modo == Modo.DOS_DEDOS) {
                    val r = super.dispatchTouchEvent(ev)
                    // pointerCount still includes the lifting finger, so 2 means one remains.
                    if (ev.pointerCount <= 2) modo = Modo.RESTO
                    return r
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (modo == Modo.DOS_DEDOS) return super.dispatchTouchEvent(ev)
                if (ev.pointerCount > 1) return true   // con más de un dedo no se mueve nada
                when (modo) {
                    Modo.ARRASTRE -> {
                        val g = geo(ev.x, ev.y)
                        // el índice puede quedar fuera de rango si la lista cambió
                        // a mitad del gesto: entonces no se muta nada
                        val tam = gs.puntos.size
                        if (idx in 0 until tam) {
                            gs.puntos[idx] = doubleArrayOf(g.latitude, g.longitude)
                            gs.marcadores.getOrNull(idx)?.position = g
                            redibujarLinea(g, gs)
                        }
                    }
                    // 10dp slop separates a tap from a pan.
                    Modo.TOQUE -> if (hypot((ev.x - downX).toDouble(), (ev.y - downY).toDouble()) > dp(10f))
                        modo = Modo.NINGUNO   // se movió demasiado: ya no es un tap
                    else -> Unit
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The mode is reset first so every branch leaves NINGUNO.
                val m = modo; modo = Modo.NINGUNO
                when (m) {
                    Modo.ARRASTRE -> if (ev.actionMasked == MotionEvent.ACTION_UP)
                        gs.cb.onCommit(gs.puntos.map { it.clone() })   // en cancel se revierte a la original
                        else gs.cb.onCommit(original)
                    Modo.TOQUE -> if (ev.actionMasked == MotionEvent.ACTION_UP) {
                        // tap (sin mover, ya filtrado por el MOVE): ¿cayó sobre una
                        // caja cercana? abre su tarjeta; sino pide agregar un punto
                        val r = dp(28f); var mejor = Float.MAX_VALUE; var caja: MapaNapCercanaDto? = null
                        for (c in gs.cajas) {
                            val s = px(GeoPoint(c.lat, c.lon))
                            val d = hypot((downX - s[0]).toDouble(), (downY - s[1]).toDouble()).toFloat()
                            if (d <= r && d < mejor) { mejor = d; caja = c }
                        }
                        if (caja != null) gs.cb.onTapCaja(caja)
                        else {
                            val g = geo(downX, downY)
                            // The third argument is the ground distance covered by 24dp at the
                            // current zoom.
                            val g2 = geo(downX + dp(24f), downY)   // metros que abarcan 24dp
                            gs.cb.onAgregar(g.latitude, g.longitude, g.distanceToAsDouble(g2))
                        }
                    }
                    Modo.DOS_DEDOS -> return super.dispatchTouchEvent(ev)
                    // quedó un dedo tras el gesto de dos dedos: se cancela el
                    // gesto en el mapa
                    Modo.RESTO -> {
                        // The map gets a CANCEL instead of the real UP for the leftover finger.
                        val cancel = MotionEvent.obtain(ev.downTime, ev.eventTime,
                            MotionEvent.ACTION_CANCEL, ev.x, ev.y, 0)
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                    }
                    else -> Unit
                }
                return true
            }
        }
        return true
    }
}
