package com.vellanix.apptecs.data.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** Ubicación puntual del teléfono (LocationManager). */
object LocationOneShot {

    /** true si hay permiso de ubicación, fina o aproximada. */
    fun hasPermission(ctx: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}
