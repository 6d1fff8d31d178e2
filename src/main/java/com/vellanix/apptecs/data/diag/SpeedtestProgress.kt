package com.vellanix.apptecs.data.diag

/**
 * Snapshot of where the speedtest is right now.
 *
 * [subtest] / [totalSubtests] give the position of the active subtest.
 * [currentMbps] is the current measured rate. [phaseElapsedMs] is how
 * long the active phase has been running; [phaseTotalMs] is its planned
 * duration.
 */
data class SpeedtestProgress(
    val phase: SpeedtestPhase,
    val currentMbps: Double,
    val phaseElapsedMs: Long,
    val phaseTotalMs: Long,
    val subtest: Int = 1,
    val totalSubtests: Int = 1,
)
