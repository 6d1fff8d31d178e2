package com.vellanix.apptecs.data.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

/** Ubicación puntual del teléfono (LocationManager). */
object LocationOneShot {

    /** true si hay permiso de ubicación, fina o aproximada. */
    fun hasPermission(ctx: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** La última ubicación conocida de cualquier proveedor, si no tiene más de [maxAgeMs]; sin permiso, null. */
    @SuppressLint("MissingPermission")
    fun ultimaConocida(ctx: Context, maxAgeMs: Long): Location? {
        if (!hasPermission(ctx)) return null
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.getProviders(true).mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { System.currentTimeMillis() - it.time <= maxAgeMs }
            .maxByOrNull { it.time }
    }
}
