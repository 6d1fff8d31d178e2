package com.vellanix.apptecs.data.wifi

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Escaneo Wi-Fi puntual con startScan() y espera del resultado. Si startScan() devuelve
 * false, se usan los últimos resultados disponibles.
 */
object WifiScanHelper {

    /**
     * SSID de la red Wi-Fi actual, o null si no estás conectado o el Wi-Fi está desactivado.
     * El placeholder "<unknown ssid>" se trata como "sin SSID" (null).
     */
    fun connectedSsid(ctx: Context): String? {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wm.isWifiEnabled) return null
        val ssid = wm.connectionInfo?.ssid ?: return null
        return ssid.trim('"')
            .takeIf { it.isNotBlank() && it != "<unknown ssid>" && it != "" }
    }

    /** BSSID del AP al que estás conectado (o null). */
    fun connectedBssid(ctx: Context): String? {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wm.isWifiEnabled) return null
        return wm.connectionInfo?.bssid?.takeIf { it.isNotBlank() && it != "" }
    }

    fun hasPermission(ctx: Context): Boolean {
        val loc = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val nearby = Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.NEARBY_WIFI_DEVICES) ==
            PackageManager.PERMISSION_GRANTED
        return loc && nearby
    }

    fun requiredPermissions(): Array<String> = buildList {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.NEARBY_WIFI_DEVICES)
    }.toTypedArray()

    /** Dispara un escaneo y devuelve los APs encontrados (vacío si falla o no hay radio). */
    suspend fun scan(ctx: Context): List<WifiAp> = suspendCancellableCoroutine { cont ->
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wm.isWifiEnabled) { cont.resume(emptyList()); return@suspendCancellableCoroutine }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)
                runCatching { c.unregisterReceiver(this) }
                val raw = if (updated) runCatching { wm.scanResults }.getOrDefault(emptyList())
                          else emptyList()
                cont.resume(raw.map { it.toWifiAp() })
            }
        }
        val filter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag") ctx.registerReceiver(receiver, filter)
        }
        cont.invokeOnCancellation { runCatching { ctx.unregisterReceiver(receiver) } }

        @Suppress("DEPRECATION")
        val started = wm.startScan()
        if (!started) {
            runCatching { ctx.unregisterReceiver(receiver) }
            cont.resume(runCatching { wm.scanResults }.getOrDefault(emptyList()).map { it.toWifiAp() })
        }
    }
}
