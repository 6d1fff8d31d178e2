/*
 * Measures latency under load toward the speedtest host, using ICMP ping when it works and the
 * model's TCP fallback otherwise, with the same probe count in both cases.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.PingHelper
import com.vellanix.apptecs.data.diag.PingResult

internal suspend fun DiagViewModel.speedLoadJob(
    pingOk: Boolean,
    cfg: DiagConfig,
    model: DiagViewModel
): PingResult {
    return if (pingOk) {
        PingHelper.ping(
            host = cfg.speedtestHost,
            count = cfg.pingBufferbloatLoadCount,
            perPingTimeoutSec = cfg.pingBufferbloatLoadPerTimeoutSec,
            totalTimeoutMs = cfg.pingBufferbloatLoadTotalTimeoutMs
        )
    } else {
        // Only the host and count are passed on here, so the ping timeout settings do not apply.
        model.tcpFallback(cfg.speedtestHost, cfg.pingBufferbloatLoadCount)
    }
}
