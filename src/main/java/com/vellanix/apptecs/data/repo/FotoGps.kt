package com.vellanix.apptecs.data.repo

import android.location.Location
import com.vellanix.apptecs.data.location.esSimulada
import com.vellanix.apptecs.data.location.previaSeg
import kotlin.math.roundToInt

/**
 * Coordenadas de una foto de evidencia (lat/lon/precision/momento). Si la
 * foto sale de galeria o sin GPS, van sin coordenadas.
 */
data class FotoGps(
    val origen: String,              // "camara" | "galeria"
    val lat: Double? = null,
    val lon: Double? = null,
    val precisionM: Int? = null,
    val gpsTs: Long? = null,         // epoch SEGUNDOS (momento del fix)
    val simulado: Boolean = false,   // true = ubicacion simulada
    val previaSeg: Long? = null,
) {
    /** Campos de texto de la foto (omite lo ausente). */
    fun partes(): Map<String, String> = buildMap {
        put("origen", origen)
        // Without both coordinates only "origen" is sent. Accuracy, timestamp and the simulated
        // and previous flags are dropped too.
        if (lat == null || lon == null) return@buildMap
        put("lat", lat.toString())
        put("lon", lon.toString())
        precisionM?.let { put("precision_m", it.toString()) }
        gpsTs?.let { put("gps_ts", it.toString()) }
        if (simulado) put("gps_simulado", "1")
        if (previaSeg != null) {
            put("gps_previo", "1")
            put("gps_previo_s", previaSeg.toString())
        }
    }

    companion object {
        /**
         * Estado GPS de una foto: solo las de CÁMARA llevan coords; las de
         * galería van como "galeria" sin coords. Si la de cámara no trae una
         * ubicación válida, va "camara" sin coords.
         */
        fun desde(deCamara: Boolean, loc: Location?): FotoGps {
            // Any photo not taken with the camera is sent as "galeria" with no coordinates, even if
            // loc is given.
            if (!deCamara) return FotoGps("galeria")
            // NaN or infinite coordinates count as no fix, but the photo stays "camara".
            if (loc == null || loc.latitude.isInfinite() || loc.latitude.isNaN()
                || loc.longitude.isInfinite() || loc.longitude.isNaN()
            ) return FotoGps("camara")
            return FotoGps(
                origen = "camara",
                lat = loc.latitude,
                lon = loc.longitude,
                precisionM = if (loc.hasAccuracy()) loc.accuracy.roundToInt() else null,
                gpsTs = (if (loc.time > 0) loc.time else System.currentTimeMillis()) / 1000,
                simulado = esSimulada(loc),
                previaSeg = previaSeg(loc),
            )
        }
    }
}
