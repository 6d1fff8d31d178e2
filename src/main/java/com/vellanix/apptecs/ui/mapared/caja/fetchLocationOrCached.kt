package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

import kotlinx.coroutines.withTimeoutOrNull

/** ⚠️ RESPALDO: fetch en 8 s o, si no hay, última ubicación conocida (máx 30 min). */
internal suspend fun fetchLocationOrCached(ctx: android.content.Context): Location? {
    // Intenta obtener un fix real de máximo ~8s
    val fresh = withTimeoutOrNull(8_000) { fetchLocation(ctx) }
    // Only reached on timeout or a null fix; 30 * 60_000 ms = 30 min.
    return fresh ?: LocationOneShot.ultimaConocida(ctx, maxAgeMs = 30 * 60_000L)
}
