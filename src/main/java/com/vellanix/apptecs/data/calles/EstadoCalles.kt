/*
 * The states the streets pill can show. Bajando carries a 0..100 percentage and Listo carries the
 * installed version.
 */
package com.vellanix.apptecs.data.calles

/** Estado del paquete de calles offline, como lo muestra la píldora del mapa. */
sealed interface EstadoCalles {
    data object SinPaquete : EstadoCalles
    data class Bajando(val pct: Int) : EstadoCalles
    /** Hay paquete nuevo de [bytes] bytes, pero se espera una red WiFi para bajarlo. */
    data class EsperandoWifi(val bytes: Long) : EstadoCalles
    data class Listo(val version: String) : EstadoCalles
    data class Error(val mensaje: String) : EstadoCalles
}
