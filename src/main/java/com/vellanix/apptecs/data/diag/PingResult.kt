package com.vellanix.apptecs.data.diag

/**
 * Aggregated ping probe result.
 */
data class PingResult(
    val host: String,
    val ok: Boolean,
    val sent: Int = 0,
    val received: Int = 0,
    val lossPct: Int = 100,
    val minMs: Double? = null,
    val avgMs: Double? = null,
    val maxMs: Double? = null,
    val jitterMs: Double? = null,
    val mtuFragmentation: Int? = null,
    val localError: Boolean = false,
    val firstHopIp: String? = null,
    val rawOutput: String? = null,
    val error: String? = null,
)
