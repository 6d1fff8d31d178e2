package com.vellanix.apptecs.data.antena

/**
 * Only mac is required; every reading may be null, and frecuencia prefers freqMhz over the canal
 * prefix.
 */
data class Red(
    val mac: String,
    val ssid: String?,
    val canal: String?,
    val signal: Int?,
    val noiseFloor: Int?,
    val snr: Int?,
    val radioName: String?,
    val rosVersion: String?,
    /** Frecuencia real (MHz); null si no se midió. */
    val freqMhz: Int? = null,
    /** true si la radio anuncia AirMax. */
    val airmax: Boolean = false
) {
    /** Frecuencia medida o, si falta, la nominal del canal ("5860/20-Ce" → 5860); null si no se puede leer. */
    val frecuencia: Int?
        get() = freqMhz ?: canal?.substringBefore('/')?.toIntOrNull()
}
