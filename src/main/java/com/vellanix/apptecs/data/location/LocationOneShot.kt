/*
 * Gets the phone's position through LocationManager, either as the newest cached fix or, in fetch,
 * as a single fresh request. edadMs is the shared age rule. Both ultimaConocida and GpsCamara drop
 * points older than their limit, and a point with no time never passes.
 */
package com.vellanix.apptecs.data.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/** Ubicación puntual del teléfono (LocationManager). */
object LocationOneShot {

    /** true si hay permiso de ubicación, fina o aproximada. */
    fun hasPermission(ctx: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Milisegundos desde el fix de [loc], o null si no trae hora. */
    fun edadMs(loc: Location?): Long? =
        loc?.time?.takeIf { it > 0 }?.let { (System.currentTimeMillis() - it).coerceAtLeast(0) }

    /** La última ubicación conocida (GPS o red) con a lo más [maxAgeMs] de antigüedad. */
    @SuppressLint("MissingPermission")
    fun ultimaConocida(ctx: Context, maxAgeMs: Long): Location? {
        if (!hasPermission(ctx)) return null
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
        // Each provider's lookup is wrapped in runCatching, so one failing provider does not hide
        // the other. The newest fix within the age limit wins.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { (edadMs(it) ?: Long.MAX_VALUE) <= maxAgeMs }
            .maxByOrNull { it.time }
    }

    /**
     * Un fix actual: la última conocida si tiene menos de 30 s; si no, pide uno al GPS (o a la red)
     * y espera hasta [timeoutMs]. null sin permiso o sin fix.
     */
    @SuppressLint("MissingPermission")
    suspend fun fetch(ctx: Context, timeoutMs: Long = 15_000): Location? {
        if (!hasPermission(ctx)) return null
        // A cached fix under 30 s is returned without starting a new location request.
        ultimaConocida(ctx, 30_000)?.let { return it }
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
        val proveedor = if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER
            else LocationManager.NETWORK_PROVIDER
        // getCurrentLocation needs API 30, so older devices fall back to a cached fix up to two
        // minutes old.
        if (Build.VERSION.SDK_INT < 30) return ultimaConocida(ctx, 2 * 60_000L)
        // A timeout returns null. The platform callback may also deliver null when it gets no fix.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                val cancelar = CancellationSignal()
                // Cancelling the coroutine, including through the timeout, cancels the platform
                // request via the CancellationSignal.
                cont.invokeOnCancellation { cancelar.cancel() }
                lm.getCurrentLocation(proveedor, cancelar, ctx.mainExecutor) { cont.resume(it) }
            }
        }
    }
}
