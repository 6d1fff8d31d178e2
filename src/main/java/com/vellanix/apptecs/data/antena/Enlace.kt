/*
 * Holds one reading of a CPE's wireless link, with every field nullable, and turns the raw status
 * string into a connected flag and a Spanish label for display.
 */
package com.vellanix.apptecs.data.antena

data class Enlace(
    val status: String?,          // "searching-for-network" | "connected-to-ess" | "disabled" ...
    val ssid: String?,
    val bssid: String?,
    val radioName: String?,
    val signal: Int?,
    val ch0: Int?,
    val ch1: Int?,
    val noiseFloor: Int?,
    val snr: Int?,
    val txCcq: Int?,
    val rxCcq: Int?,
    val txRate: String?,
    val rxRate: String?,
    val canal: String?,
    val protocolo: String?,
    val distanciaM: Int? = null,
) {
    // Cualquiera de estos estados cuenta como enganchada.
    val conectado: Boolean
        get() = status == "connected-to-ess" || status == "connected-to-repeater" || status == "connected"

    /**
     * The three connected statuses give the same label that makes conectado true. Any unlisted
     * status is shown as it is, and only a null status shows "Sin datos".
     */
    val estadoHumano: String
        get() = when (status) {
            "connected-to-ess", "connected-to-repeater", "connected" -> "Enganchada"
            "searching-for-network", "searching" -> "Buscando sectorial"
            "scanning" -> "Escaneando"
            "disabled" -> "Radio apagado"
            null -> "Sin datos"
            else -> status
        }
}
