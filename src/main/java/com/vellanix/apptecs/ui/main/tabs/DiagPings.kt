/*
 * Launches the gateway, reference-host and app checks concurrently in the given scope, then waits
 * for all of them. It returns two maps: the gateway and reference hosts form the internet map, and
 * the app targets form the apps map.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.AppReachabilityTarget
import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.PingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun DiagViewModel.diagnosticoPings(
    scope: CoroutineScope,
    gw: String?,
    cfg: DiagConfig,
    appTargets: List<AppReachabilityTarget>,
    pingOk: Boolean,
): Pair<Map<String, PingResult>, Map<String, PingResult>> {

    // === Gateway ===
    val gwDeferred = if (!gw.isNullOrBlank()) scope.async { gwTask(pingOk, gw, cfg) } else null

    // === ICMP refs ===
    val icmp = cfg.icmpRefHosts.map { h -> scope.async { icmpTask(h, pingOk, cfg) } }

    // === Apps ===
    val apps = appTargets.map { t -> scope.async { appTask(t, cfg) } }

    // The gateway check runs only for a non-blank address; otherwise it is null and left out of
    // the internet map.
    val gatewayPair = gwDeferred?.await()
    // toMap keeps the last value for a repeated key, so a reference host equal to "gateway"
    // replaces the gateway entry.
    val internet = (listOfNotNull(gatewayPair) + icmp.awaitAll()).toMap()
    val appsOk = apps.awaitAll().toMap()

    return internet to appsOk
}
