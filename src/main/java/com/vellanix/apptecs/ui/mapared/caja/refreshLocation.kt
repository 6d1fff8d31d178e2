package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun refreshLocation(
    scope: CoroutineScope,
    loc: kotlin.jvm.internal.Ref.ObjectRef<Location>,
    ctx: android.content.Context
) {
    // 1) Primer fix, solo si aún no hay ubicación
    if (loc.element == null) {
        // Can take up to 8 s plus the cached lookup.
        val first = withContext(Dispatchers.Default) { fetchLocationOrCached(ctx) }
        if (first != null) loc.element = first
    }

    // 2) Reintentos cada 20s (8s timeout + 20s sleep)
    while (scope.isActive) {
        // Waits before fetching, so each cycle lasts 20 s plus up to 8 s.
        delay(20_000)
        val cur = withTimeoutOrNull(8_000) { fetchLocationDirect(ctx) }
        // A failed fetch never clears loc; the last good value stays.
        if (cur != null) loc.element = cur
        else {
            // último recurso, una sola vez cada ciclo:
            val cached = LocationOneShot.ultimaConocida(ctx, maxAgeMs = 10 * 60_000L)
            // Tighter window here: 10 min.
            if (cached != null) loc.element = cached
        }
    }
}
