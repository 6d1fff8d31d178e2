package com.vellanix.apptecs.data.antena

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Matemática geográfica y de propagación.
 */
object AntenaMath {

    private fun rad(g: Double) = Math.toRadians(g)

    /** Rumbo inicial de (lat1,lon1) a (lat2,lon2), en grados 0..360. */
    fun rumbo(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        val f1 = rad(lat1); val f2 = rad(lat2); val dl = rad(lon2 - lon1)
        val y = sin(dl) * cos(f2)
        val x = cos(f1) * sin(f2) - sin(f1) * cos(f2) * cos(dl)
        // atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..360, e.g. -90
        // becomes 270.
        return ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
    }

    /** Distancia en metros (fórmula de Haversine). */
    fun distanciaM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in metres.
        val r = 6371000.0
        val dLat = rad(lat2 - lat1); val dLon = rad(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(rad(lat1)) * cos(rad(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** Diferencia angular mínima entre dos acimutes (0..180). */
    fun difAngular(a: Float, b: Float): Float {
        // Folds to the short way round: 350 vs 10 gives 340, returned as 20.
        val d = abs(a - b) % 360
        return if (d > 180f) 360f - d else d
    }

    private val PUNTOS = listOf("N", "NE", "E", "SE", "S", "SO", "O", "NO")
    fun puntoCardinal(g: Float): String {
        // Each point covers 45°. For 350°, 350/45 ≈ 7.78 rounds to 8, and i % 8 wraps that to N.
        val i = ((((g % 360f) + 360f) % 360f) / 45f).roundToInt()
        return PUNTOS[i % 8]
    }

    fun hazTexto(s: AntenaSectorDto): String? {
        val az = s.azimuth ?: return null
        // Integer division truncates odd widths. For apertura 90 and azimuth 10 the text is
        // "325°–55°".
        val half = (s.apertura ?: 90) / 2
        return "${(az - half + 360) % 360}°–${(az + half) % 360}°"
    }

    /**
     * ¿Está la CPE dentro del haz del sector? margen = apertura/2 + 5°.
     * Es una estimación cenital (sin elevación): avisa si queda fuera en planta.
     * Solo aplica si hay torre, haz (azimuth) y GPS válida.
     */
    enum class Cobertura(val etiqueta: String) {
        DENTRO("Dentro del sector"),
        BORDE("En el borde"),
        FUERA("Fuera del sector"),
        DESCONOCIDA("Sin azimuth"),
    }

    fun cobertura(s: AntenaSectorDto, lat: Double?, lon: Double?): Cobertura {
        val az = s.azimuth ?: return Cobertura.DESCONOCIDA
        val tLat = s.lat; val tLon = s.lon
        if (lat == null || lon == null || tLat == null || tLon == null) return Cobertura.DESCONOCIDA
        // Float division here, unlike hazTexto, so odd widths keep the half degree.
        val half = (s.apertura ?: 90) / 2f
        val brg = rumbo(tLat, tLon, lat, lon)
        val d = difAngular(brg, az.toFloat())
        return when {
            // With the default 90° width, DENTRO reaches 50° off axis and BORDE 65°; anything
            // beyond is FUERA.
            d <= half + 5f -> Cobertura.DENTRO
            d <= half + 20f -> Cobertura.BORDE
            else -> Cobertura.FUERA
        }
    }

    /**
     * Devuelve el porqué no hay un valor de señal esperada del sector,
     * o null si SÍ hay.
     */
    fun motivoSinEsperada(s: AntenaSectorDto, lat: Double?, lon: Double?): String? {
        val tLat = s.lat; val tLon = s.lon
        // Missing coordinates also return null, with no reason given.
        if (lat == null || lon == null || tLat == null || tLon == null) return null
        // Runs before the azimuth check, so closeness to the tower is reported even without a
        // known beam.
        if (distanciaM(lat, lon, tLat, tLon) < 100) {
            return "Estás junto a la torre: la señal esperada no aplica"
        }
        val az = s.azimuth ?: return null // sin haz conocido no hay nada que juzgar
        val half = (s.apertura ?: 90) / 2f
        val brg = rumbo(tLat, tLon, lat, lon)
        // The 10° margin sits between DENTRO's 5° and BORDE's 20°.
        return if (difAngular(brg, az.toFloat()) > half + 10f) {
            "Estás fuera del área de esta sectorial (atrás o de lado)"
        } else null
    }

    /** Ganancia (dBi) de la CPE: antena real > modelo por board > interfaz > 16. */
    fun gananciaCpe(panel: Double?, board: String?, antennaGainIface: Int?): Double {
        if (panel != null && panel > 0) return panel
        // A null board becomes "", which matches no model.
        val b = (board ?: "").lowercase()
        val porModelo: Double? = when {
            b.contains("nanobeam m5") -> 16.0
            b.contains("litebeam m5") -> 23.0
            b.contains("loco m5") || b.contains("loco5") || b.contains("5ac loco") -> 13.0
            b.contains("litebeam 5ac") -> 23.0
            b.contains("nanobeam 5ac") -> 19.0
            b.contains("powerbeam") -> 25.0
            b.contains("nanostation") -> 16.0
            // Must come before the plain "lhg" check, which would also match these boards.
            b.contains("lhg xl") -> 27.0
            b.contains("lhg") -> 24.5
            b.contains("disc") -> 21.0
            b.contains("dynadish") -> 25.0
            b.contains("sxt") -> 16.0
            b.contains("qrt") -> 24.0
            else -> null
        }
        if (porModelo != null) return porModelo
        if (antennaGainIface != null && antennaGainIface > 0) return antennaGainIface.toDouble()
        return 16.0
    }

    /**
     * Señal esperada (dBm) en la CPE = EIRP_torre − Lfs + G_CPE − Lmisc.
     * Modelo de propagación puro (sin terreno).
     */
    fun senalEsperada(s: AntenaSectorDto, distanciaM: Double, gCpe: Double): Int? {
        // Zero or negative distance returns null instead of taking the log of zero.
        if (distanciaM <= 0) return null
        val fMhz = (s.frecuencia ?: 5500).toDouble()
        // Distances under 50 m count as 50 m.
        val dKm = max(distanciaM / 1000.0, 0.05)
        // Free-space loss with d in km and f in MHz. At 1 km and 5500 MHz: 0 + 74.81 + 32.44 =
        // 107.25 dB. With the defaults, 24 + 18 + 16 − 107.25 − 10 rounds to −59.
        val lfs = 20 * log10(dKm) + 20 * log10(fMhz) + 32.44
        // Lmisc de 10 dB
        return (((s.tx_power ?: 24) + (s.ganancia ?: 18) + gCpe - lfs - 10.0).roundToInt())
    }
}
