// Stand-in del aire alrededor de la antena del cliente: las torres (sectoriales) que oye, con su
// MAC, SSID, frecuencia, clave y la señal con que llegan. Lo comparten las antenas de stubs/cpe.
package cpe

/**
 * Towers the radio can hear; enlace picks the strongest matching SSID and key.
 */
data class Torre(
    val mac: String, val ssid: String, val nombre: String, val freqMhz: Int,
    val senal: Int, val psk: String, val ruido: Int = -95,
)

/** La torre a la que se engancha una radio con [ssid] y [psk]: la de mejor señal que coincida. */
fun List<Torre>.enlace(ssid: String?, psk: String?): Torre? =
    filter { it.ssid == ssid && it.psk == psk }.maxByOrNull { it.senal }

/** Gateway de la red que da la torre (DHCP de la sectorial). */
const val GATEWAY_TORRE = "10.20.0.1"
