/*
 * Holds one subnet scan's outcome: probed count, responding addresses, elapsed milliseconds.
 */
package com.vellanix.apptecs.data.diag

data class LanScanResult(
    val subnetBase:   String,
    val totalScanned: Int,
    val activeIps:    List<String>,
    val elapsedMs:    Long
)
