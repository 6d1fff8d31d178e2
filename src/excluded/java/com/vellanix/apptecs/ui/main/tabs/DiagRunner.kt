/*
 * Runs five DNS, HTTP and MTU probes concurrently in the receiver scope, waits for all of them,
 * then writes every result and the chosen MTU path to the model state in one update.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.HttpHelper
import com.vellanix.apptecs.data.diag.MtuHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.runDiagnostico(model: DiagViewModel, cfg: DiagConfig) {
    // All five probes start before the first await, so the total wait is about the slowest probe,
    // not the sum.
    val dnsLocal = async { model.dnsLocalDef(cfg) }
    val dnsCf    = async { model.dnsCfDef(cfg) }
    val http     = async { HttpHelper.head(cfg.httpTargetUrl) }
    val mtuHost  = async { MtuHelper.discover(cfg.mtuTargetHost) }
    val mtuNet   = async { MtuHelper.discover(cfg.mtuTargetInternet) }

    val dnsLocalRes = dnsLocal.await()
    val dnsCfRes    = dnsCf.await()
    val httpRes     = http.await()
    val mtuHostRes = mtuHost.await()
    val mtuNetRes  = mtuNet.await()
    // Smallest discovered MTU of both targets; falls back to the host probe result.
    val bestPath = listOfNotNull(mtuHostRes, mtuNetRes).filter { it.mtu != null }.minByOrNull { it.mtu!! }
        ?: mtuHostRes

    // The state is written only after every await returns, so a probe that throws leaves the state
    // unchanged.
    model._state.value = model._state.value.copy(
        dnsLocal = dnsLocalRes,
        dnsCf    = dnsCfRes,
        http     = httpRes,
        mtuHost  = mtuHostRes,
        mtuNet   = mtuNetRes,
        mtuBestPath = bestPath
    )
}
