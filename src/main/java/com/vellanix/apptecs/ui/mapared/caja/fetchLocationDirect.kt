/*
 * Makes the same nullable LocationOneShot.fetch call as fetchLocation, written with a block body.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

internal suspend fun fetchLocationDirect(ctx: android.content.Context): Location? {
    return LocationOneShot.fetch(ctx)
}
