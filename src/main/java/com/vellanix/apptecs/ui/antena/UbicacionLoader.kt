/*
 * Gets one location through LocationOneShot.fetch using the application context, returning its
 * nullable result unchanged.
 */
package com.vellanix.apptecs.ui.antena

import android.app.Application
import android.location.Location

import com.vellanix.apptecs.data.location.LocationOneShot

import kotlinx.coroutines.CoroutineScope

class UbicacionLoader(private val ctx: Application) {
    suspend operator fun invoke(scope: CoroutineScope): Location? {
        return LocationOneShot.fetch(ctx)
    }
}
