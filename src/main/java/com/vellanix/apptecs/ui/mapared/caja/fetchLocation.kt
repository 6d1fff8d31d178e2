/*
 * Passes straight through to LocationOneShot.fetch for one location, which may be null.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

internal suspend fun fetchLocation(ctx: android.content.Context): Location? =
    LocationOneShot.fetch(ctx)
