/*
 * Checks one reference host with ICMP ping when pingOk is true and with a TCP fallback otherwise.
 * It uses the reference-host count and timeouts from the config.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.PingHelper
import com.vellanix.apptecs.data.diag.PingResult

suspend fun DiagViewModel.icmpTask(
    host: String,
    pingOk: Boolean,
    cfg: DiagConfig
): Pair<String, PingResult> {
    // Keying by host means a host listed twice in icmpRefHosts ends up as a single entry in the
    // caller's map.
    val key = host
    val r = if (!pingOk) {
        tcpFallback(host, cfg.pingRefIcmpCount)
    } else {
        PingHelper.ping(
            host,
            cfg.pingRefIcmpCount,
            perPingTimeoutSec = cfg.pingRefIcmpPerTimeoutSec,
            totalTimeoutMs = cfg.pingRefIcmpTotalTimeoutMs
        )
    }
    return key to r
}
