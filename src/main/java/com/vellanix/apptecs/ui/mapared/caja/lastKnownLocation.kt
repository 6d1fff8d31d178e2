/*
 * Asks LocationOneShot for the last known location, passing a maximum age of 2 × 60,000 ms (two
 * minutes).
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

internal suspend fun lastKnownLocation(ctx: android.content.Context): Location? =
    LocationOneShot.ultimaConocida(ctx, maxAgeMs = 2 * 60_000L)
