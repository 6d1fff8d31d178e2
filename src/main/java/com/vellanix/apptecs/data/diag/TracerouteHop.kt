package com.vellanix.apptecs.data.diag

/** One row of the traceroute output. */
data class TracerouteHop(
    val ttl: Int,
    val ip: String?,
    val hostname: String? = null,
    val avgMs: Double? = null,
    val jitterMs: Double? = null,
    val lossPct: Int? = null,
    val isDestination: Boolean = false,
)
