package com.vellanix.apptecs.ui.main.tabs

/**
 * Latencia bajo carga: [loadedMs] es el RTT medio durante el speedtest, [deltaMs] cuánto subió
 * sobre el de reposo ([idleMs]) y [grade] su grado A–F.
 */
data class BufferbloatResult(
    val grade: String,
    val deltaMs: Double?,
    val loadedMs: Double?,
    val idleMs: Double? = null,
)
