/*
 * Resolves the configured speedtest host through DnsHelper and returns that lookup result
 * unchanged.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.DnsHelper
import com.vellanix.apptecs.data.diag.DnsResult

suspend fun dnsLocalDef(cfg: DiagConfig): DnsResult = DnsHelper.lookup(cfg.speedtestHost)
