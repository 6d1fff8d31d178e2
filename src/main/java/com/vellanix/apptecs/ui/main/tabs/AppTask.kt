/*
 * Runs a TCP reachability check against one app target and pairs the result with the target's
 * name.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.AppReachabilityTarget
import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.PingHelper
import com.vellanix.apptecs.data.diag.PingResult

suspend fun appTask(
    t: AppReachabilityTarget,
    cfg: DiagConfig
): Pair<String, PingResult> {
    val r = PingHelper.tcpCheck(t.host, t.port, cfg.pingAppsTcpCount)
    // The name becomes the map key in the caller, so targets sharing a name keep only one result.
    return t.name to r
}
