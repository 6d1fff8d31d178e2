package com.vellanix.apptecs.data.antena

/** Datos de una antena cliente. Algunos campos dependen de la marca. */
data class CpeInfo(
    val marca: MarcaCpe,
    val board: String?,
    val modelo: String?,
    val serial: String?,
    val version: String?,
    val identity: String?,
    val uptime: String?,
    val wlanId: String,                 // ej "wlan1"
    val wlanName: String,               // ej "wlan-cliente"
    val mac: String?,
    val modo: String?,                  // "station" | "ap-bridge" | "sta" | null
    val ssid: String?,
    val antennaGain: Int?,
    val deshabilitada: Boolean = false,

    // Datos MikroTik (check frecuencia)
    val frequencyMode: String? = null,  // "regulatory-domain" | "superchannel" | ...
    val scanList: String? = null,       // ej "5000-6000"

    // Seguridad inalámbrica
    val securityProfile: String? = null, // ej "MiWiFi", "default"
    val nv2Security: Boolean = false,
    val netmode: String? = null,         // ej "bridge"

    // Ubiquiti – versión del firmware (airOS)
    val airOs: Int? = null,

    // Ubiquiti – ¿está con la configuración de fábrica?
    val deFabrica: Boolean = false,
) {
    /** ¿El firmware es de la versión 7? */
    val esV7: Boolean get() = version?.trim()?.startsWith("7") == true
    /** ¿La interfaz inalámbrica está en modo estación (cliente)? */
    val esEstacion: Boolean
        get() {
            // A null mode counts as not a station. Lowercasing makes the match case-insensitive.
            val m = modo?.lowercase() ?: return false
            // The prefix check accepts any mode starting with "station", not just the exact name;
            // "sta" and "managed" must match exactly.
            return m.startsWith("station") || m == "sta" || m == "managed"
        }
    /** ¿La configuración inalámbrica ya está en el estándar? Solo se comprueba en MikroTik. */
    val configOk: Boolean
        get() = when (marca) {
            // Only MikroTik is checked; other brands always pass. Spaces are stripped, so "5000 -
            // 6000" passes, but a different range or a null scan list fails.
            MarcaCpe.MIKROTIK -> frequencyMode == "superchannel" &&
                scanList?.replace(" ", "") == "5000-6000"
            else -> true
        }
}
