/*
 * Merges scan rows into a shared map keyed by BSSID and sends the full list after each row. A
 * repeated BSSID keeps its place in the LinkedHashMap, and its missing fields keep earlier values.
 */
package com.vellanix.apptecs.data.antena

internal class EscanearOnRow(
    private val vistas: LinkedHashMap<String, Red>,
    private val onUpdate: (List<Red>) -> Unit,
    private val cpe: MikrotikCpe,
) : (Map<String, String>) -> Unit {
    override fun invoke(r: Map<String, String>) {
        // Only the text before the first '/' is parsed. This marks the CPE as scanning even for
        // rows dropped below.
        r["channel"]?.substringBefore('/')?.toIntOrNull()?.let {
            cpe.vivo.value = Vivo("scanning", it)
        }
        // Rows with a blank or missing address stop here.
        val bssid = r["address"]?.takeIf { it.isNotBlank() } ?: return
        val previa = vistas[bssid]
        vistas[bssid] = Red(
            ssid = r["ssid"] ?: previa?.ssid,
            mac = bssid,
            canal = r["channel"] ?: previa?.canal,
            signal = MikrotikCpe.int_(r["sig"]) ?: previa?.signal,
            noiseFloor = MikrotikCpe.int_(r["nf"]) ?: previa?.noiseFloor,
            snr = MikrotikCpe.int_(r["snr"]) ?: previa?.snr,
            radioName = r["radio-name"]?.takeIf { it.isNotBlank() } ?: previa?.radioName,
            rosVersion = r["routeros-version"] ?: previa?.rosVersion,
        )
        // Cada fila recibida actualiza la lista al momento.
        onUpdate(vistas.values.toList())
    }
}
