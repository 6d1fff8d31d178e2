package com.vellanix.apptecs.data.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Ubicación puntual del teléfono (LocationManager). */
object LocationOneShot {

    /** true si hay permiso de ubicación, fina o aproximada. */
    fun hasPermission(ctx: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Un fix fresco (GPS, si no red); null sin permiso o sin proveedor. */
    @SuppressLint("MissingPermission")
    suspend fun fetch(ctx: Context): Location? {
        if (!hasPermission(ctx)) return null
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
        val prov = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) } ?: return null
        return suspendCancellableCoroutine { c ->
            lm.requestSingleUpdate(prov, { loc -> if (c.isActive) c.resume(loc) }, android.os.Looper.getMainLooper())
        }
    }

    /** La última ubicación conocida de hace a lo más [maxAgeMs]; null sin permiso o sin ninguna. */
    @SuppressLint("MissingPermission")
    fun ultimaConocida(ctx: Context, maxAgeMs: Long): Location? {
        if (!hasPermission(ctx)) return null
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
        return lm.getProviders(true).mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { (edadMs(it) ?: Long.MAX_VALUE) <= maxAgeMs }
            .maxByOrNull { it.elapsedRealtimeNanos }
    }

    /** Edad de [loc] en ms según el reloj de arranque; null si no trae ese tiempo. */
    fun edadMs(loc: Location): Long? =
        loc.elapsedRealtimeNanos.takeIf { it > 0 }?.let { SystemClock.elapsedRealtime() - it / 1_000_000 }
}
