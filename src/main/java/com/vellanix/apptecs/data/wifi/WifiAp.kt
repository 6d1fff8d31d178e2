package com.vellanix.apptecs.data.wifi

/** Un punto de acceso Wi-Fi visto en el escaneo, con los datos necesarios para modelar su huella. */
data class WifiAp(
    val ssid: String,
    val bssid: String,
    val freqMhz: Int,
    val rssiDbm: Int,
    val channel: Int,
    val channelWidthMhz: Int,
    val band: WifiBand,
    val capabilities: String,
    /** Centro del segmento (solo relevante para anchos de 40 MHz o más; 0 si no aplica). */
    val centerFreq0: Int = 0,
)
