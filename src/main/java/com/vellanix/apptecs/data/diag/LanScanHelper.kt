/*
 * Pings hosts .1 through .254 of the /24 network containing a given IPv4 address, all at once on
 * the IO dispatcher, and returns the responders with the elapsed time in a LanScanResult.
 */
package com.vellanix.apptecs.data.diag

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object LanScanHelper {

    suspend fun scanSubnet(gatewayIp: String, timeoutMs: Int = 800): LanScanResult? =
        withContext(Dispatchers.IO) {
            val parts = gatewayIp.split(".")
            // Only a four-part dotted string is accepted; anything else returns null without
            // scanning.
            if (parts.size != 4) return@withContext null
            val base = "${parts[0]}.${parts[1]}.${parts[2]}."
            val startMs = System.currentTimeMillis()

            // awaitAll keeps launch order, so active addresses come out in ascending host order.
            val active = coroutineScope {
                (1..254).map { i ->
                    async {
                        val ip = "$base$i"
                        // Double-cap: use withTimeoutOrNull as hard outer limit AND
                        // wrap isReachable in runCatching for any network exceptions
                        val reachable = withTimeoutOrNull(timeoutMs.toLong() + 200L) {
                            runCatching {
                                InetAddress.getByName(ip).isReachable(timeoutMs)
                            }.getOrDefault(false)
                        }
                        // A timeout gives null rather than false, so only an explicit true keeps
                        // the address.
                        if (reachable == true) ip else null
                    }
                }.awaitAll().filterNotNull()
            }

            LanScanResult(
                subnetBase    = "$base/24",
                totalScanned  = 254,
                activeIps     = active,
                elapsedMs     = System.currentTimeMillis() - startMs
            )
        }
}
