/*
 * Models the device's local network link for diagnostics as one of four variants: Wi-Fi, mobile,
 * Ethernet, or a fallback that carries a message. Every variant exposes optional IPv4 and gateway
 * addresses. The Wi-Fi variant also derives band, channel and signal bars from its raw readings.
 */
package com.vellanix.apptecs.data.diag

sealed interface LocalLinkInfo {
    val ipv4: String?
    val gatewayIpv4: String?

    data class Wifi(
        override val ipv4: String?,
        override val gatewayIpv4: String?,
        val ssid: String?,
        val bssid: String?,
        val rssiDbm: Int?,
        val linkSpeedMbps: Int?,
        val frequencyMhz: Int?,
        val channelWidthMhz: Int?,
        val standard: String?,
    ) : LocalLinkInfo {
        val band: String?
            get() {
                // A missing frequency gives null, and so does any frequency outside the three
                // ranges, such as 5910 MHz.
                val mhz = frequencyMhz ?: return null
                return when (mhz) {
                    in 2400..2500 -> "2.4 GHz"
                    in 4900..5900 -> "5 GHz"
                    in 5925..7125 -> "6 GHz"
                    else -> null
                }
            }

        // Channel number derived from the centre frequency of the 2.4, 5 and 6 GHz bands.
        val channel: Int?
            get() {
                val mhz = frequencyMhz ?: return null
                // Uses integer division: 2437 MHz gives (2437-2407)/5 = 6, 5180 gives 36, and 5955
                // gives 1.
                return when (mhz) {
                    in 2412..2484 -> ((mhz - 2407) / 5).coerceAtLeast(1)
                    in 5160..5885 -> (mhz - 5000) / 5
                    in 5955..7115 -> (mhz - 5950) / 5
                    else -> null
                }
            }

        // Signal bars (0..4) using the thresholds of the current diagnostics config.
        val rssiBars: Int
            get() {
                val dbm = rssiDbm ?: return 0
                // The config is read on every access, so the bars follow any change to the stored
                // thresholds.
                val cfg = DiagConfigStore.current
                // Thresholds are checked from 4 bars down, and the first one met wins.
                return when {
                    dbm >= cfg.rssiBars4MinDbm -> 4
                    dbm >= cfg.rssiBars3MinDbm -> 3
                    dbm >= cfg.rssiBars2MinDbm -> 2
                    dbm >= cfg.rssiBars1MinDbm -> 1
                    else -> 0
                }
            }
    }

    data class Mobile(
        override val ipv4: String?,
        override val gatewayIpv4: String?,
        val operator: String?,
        val networkType: String?,
        val rsrpDbm: Int?,
    ) : LocalLinkInfo

    data class Ethernet(
        override val ipv4: String?,
        override val gatewayIpv4: String?,
        val linkSpeedMbps: Int?,
    ) : LocalLinkInfo

    /**
     * Only the message is required, and both addresses default to null.
     */
    data class Other(
        override val ipv4: String? = null,
        override val gatewayIpv4: String? = null,
        val msg: String,
    ) : LocalLinkInfo
}
