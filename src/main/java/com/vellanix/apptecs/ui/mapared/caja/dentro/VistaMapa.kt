package com.vellanix.apptecs.ui.mapared.caja.dentro

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/**
 * Proyección **Web Mercator** del lienzo: centro en coordenadas de mundo (0..1), zoom y tamaño
 * de tesela.
 */
internal data class VistaMapa(
    val cx: Double, val cy: Double,   // centro (mundo 0..1 — Web Mercator)
    val zoom: Double,
    val tile: Int,
    val density: Float,
    val altoMapa: Float = 200f,       // alto del lienzo
) {
    /**
     * Inverse of fy: cy 0.5 gives latitude 0.
     */
    val lat: Double get() = Math.toDegrees(atan(sinh(PI * (1 - 2 * cy))))
    val lon: Double get() = cx * 360.0 - 180.0

    /** Px del lienzo (dp) desde coord. */
    fun px(lat: Double, lon: Double, ancho: Float): Pt {
        // Dp per world unit, e.g. tile 256, zoom 2, density 2 gives 256·4/2 = 512.
        val escala = tile * 2.0.pow(zoom) / density
        return Pt(
            (ancho / 2f + ((fx(lon) - cx) * escala)).toFloat(),
            (altoMapa / 2f + ((fy(lat) - cy) * escala)).toFloat(),
        )
    }

    companion object {
        fun fx(lon: Double) = (lon + 180.0) / 360.0
        fun fy(lat: Double): Double {
            // Clamping the sine keeps the logarithm finite. At ±90° it would divide by zero or
            // take ln(0), so y is capped near the poles instead.
            val s = sin(Math.toRadians(lat)).coerceIn(-0.9999, 0.9999)
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
        }

        /** Centro = caja que abarca el punto de [d] y los tramos de sus cables; el zoom es el que
         *  los encaja en el lienzo, menos [afuera], limitado a [zMin]..[zMax]. */
        fun ajustar(
            d: EDatos,
            ancho: Float, altoMapa: Float, tile: Int, density: Float,
            zMin: Double, zMax: Double,
            afuera: Double = 0.0,
        ): VistaMapa {
            var minX = fx(d.lon); var maxX = minX
            var minY = fy(d.lat); var maxY = minY
            for (cable in d.cables) {
                for (p in cable.tramo) {
                    val x = fx(p[1]); val y = fy(p[0])  // tramo = [lat, lng]
                    minX = minOf(minX, x); maxX = maxOf(maxX, x)
                    minY = minOf(minY, y); maxY = maxOf(maxY, y)
                }
            }
            // Leaves 92 dp across and 68 dp down as margin, never under 60 dp, then converts to
            // pixels.
            val disponW = (ancho - 92f).coerceAtLeast(60f) * density
            val disponH = (altoMapa - 68f).coerceAtLeast(60f) * density
            // A single point gives zero span. The floor keeps log2 finite, so zoom then ends at
            // zMax.
            val spanX = (maxX - minX).coerceAtLeast(1e-12)
            val spanY = (maxY - minY).coerceAtLeast(1e-12)
            // The smaller zoom fits both axes.
            val zoomAjust = minOf(log2(disponW / (tile * spanX)), log2(disponH / (tile * spanY)))
            return VistaMapa(
                cx = (minX + maxX) / 2.0,
                cy = (minY + maxY) / 2.0,
                zoom = (zoomAjust - afuera).coerceIn(zMin, zMax),
                tile = tile,
                density = density,
                altoMapa = altoMapa,
            )
        }
    }
}
