/*
 * Resolves the Cloudflare host named in the config through DnsHelper and returns that lookup
 * result.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.DnsHelper
import com.vellanix.apptecs.data.diag.DnsResult

suspend fun dnsCfDef(cfg: DiagConfig): DnsResult = DnsHelper.lookup(cfg.dnsCloudflareHost)
