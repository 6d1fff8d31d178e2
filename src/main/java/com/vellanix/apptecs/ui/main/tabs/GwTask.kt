/*
 * Checks the gateway address with ICMP ping when pingOk is true and with a TCP fallback otherwise.
 * The result is returned under the fixed key "gateway".
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.PingHelper
import com.vellanix.apptecs.data.diag.PingResult

suspend fun DiagViewModel.gwTask(
    pingOk: Boolean,
    gw: String,
    cfg: DiagConfig
): Pair<String, PingResult> {
    val key = "gateway"
    val r = if (!pingOk) {
        // The fallback receives the same attempt count but none of the ping timeout settings.
        tcpFallback(gw, cfg.pingGatewayCount)
    } else {
        PingHelper.ping(
            gw,
            cfg.pingGatewayCount,
            perPingTimeoutSec = cfg.pingGatewayPerTimeoutSec,
            totalTimeoutMs = cfg.pingGatewayTotalTimeoutMs
        )
    }
    return key to r
}
