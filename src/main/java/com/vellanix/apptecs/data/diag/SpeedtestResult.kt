package com.vellanix.apptecs.data.diag

/**
 * Speedtest result.
 *
 * [downloadSamples] holds the individual download readings; [downloadCv]
 * is their coefficient of variation.
 */
data class SpeedtestResult(
    val downloadMbps: Double,
    val uploadMbps: Double,
    val downloadSamples: List<Double> = emptyList(),
    val downloadCv: Double = 0.0,
    val error: String? = null,
    /** First error message seen during the test. */
    val firstErrorMsg: String? = null,
)
