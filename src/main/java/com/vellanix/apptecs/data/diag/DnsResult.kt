/*
 * Outcome of one DNS lookup, with timing and optional error text.
 */
package com.vellanix.apptecs.data.diag

data class DnsResult(
    val host: String,
    val resolvedIps: List<String>,
    val elapsedMs: Long,
    val ok: Boolean,
    val error: String? = null
)
