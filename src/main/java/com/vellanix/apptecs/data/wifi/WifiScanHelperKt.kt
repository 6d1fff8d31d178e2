@file:JvmName("WifiScanHelperKt")

package com.vellanix.apptecs.data.wifi

import android.net.wifi.ScanResult
import android.os.Build
import kotlin.math.abs
import kotlin.math.max

/**
 * Nivel (dBm) de este AP visto en una frecuencia central de canal, modelando el espectro
 * del emisor como un rectángulo de la anchura de su canal:
 *  - dentro de la anchura → RSSI del AP;
 *  - fuera, caída lineal de 2 dB/MHz hasta 5 MHz más allá del borde;
 *  - más lejos → 0.
 */
fun WifiAp.gain(atFreqMhz: Int): Float {
    val half = channelWidthMhz / 2
    val dist = abs(atFreqMhz - if (centerFreq0 > 0) centerFreq0 else freqMhz)
    if (dist > half + 5) return 0f
    val atten = if (dist <= half) 0f else (dist - half) * 2f
    return rssiDbm - atten
}

internal fun ScanResult.toWifiAp(): WifiAp {
    val band = when {
        frequency < 2500 -> WifiBand.B24
        frequency < 5950 -> WifiBand.B5
        else -> WifiBand.B6
    }
    val (width, center) = when (channelWidth) {
        ScanResult.CHANNEL_WIDTH_20MHZ -> 20 to 0
        ScanResult.CHANNEL_WIDTH_40MHZ -> 40 to max(centerFreq0, 0)
        ScanResult.CHANNEL_WIDTH_80MHZ -> 80 to max(centerFreq0, 0)
        ScanResult.CHANNEL_WIDTH_160MHZ, ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> {
            if (centerFreq0 > 0 && centerFreq1 > 0 && abs(centerFreq1 - centerFreq0) == 40) 160 to centerFreq1
            else 160 to max(centerFreq0, 0)
        }
        else -> 20 to 0
    }
    val ssid = if (Build.VERSION.SDK_INT >= 33) {
        @Suppress("DEPRECATION")
        wifiSsid?.toString()?.trim('"') ?: SSID.orEmpty()
    } else {
        @Suppress("DEPRECATION") SSID.orEmpty()
    }.ifBlank { "(oculto)" }
    return WifiAp(
        ssid = ssid,
        bssid = BSSID.orEmpty(),
        freqMhz = frequency,
        rssiDbm = level,
        channel = freqToChannel(frequency, band),
        channelWidthMhz = width,
        band = band,
        capabilities = capabilities.orEmpty(),
        centerFreq0 = center,
    )
}

private fun freqToChannel(freq: Int, band: WifiBand): Int = when (band) {
    WifiBand.B24 -> if (freq == 2484) 14 else if (freq in 2412..2472) (freq - 2412) / 5 + 1 else 0
    WifiBand.B5 -> if (freq in 5170..5825) (freq - 5000) / 5 else 0
    WifiBand.B6 -> if (freq in 5955..7115) (freq - 5950) / 5 else 0
}
