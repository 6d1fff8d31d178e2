/*
 * Cleanup result for a Compose DisposableEffect around an osmdroid map. On dispose it first
 * detaches the lifecycle observer. If a map exists, it then stores the map's center, zoom and a
 * millisecond timestamp in the private "mapared_vista" preferences and pauses the map.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.osmdroid.views.MapView

class MapaRedScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView?,
    private val scope: DisposableEffectScope,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer first means the map gets no more lifecycle events while it is
        // being torn down.
        lifecycleOwner.lifecycle.removeObserver(observer)
        mapView?.let {
            // Guarda la última vista del mapa; los errores se ignoran
            runCatching {
                val cen = it.mapCenter
                context.getSharedPreferences("mapared_vista", Context.MODE_PRIVATE).edit()
                    .putFloat("lat", cen.latitude.toFloat())
                    .putFloat("lon", cen.longitude.toFloat())
                    .putFloat("zoom", it.zoomLevelDouble.toFloat())
                    .putLong("t", System.currentTimeMillis())
                    .apply()
            }
            // onPause runs after the save attempt whatever its outcome, because runCatching
            // absorbs any exception from reading the map or writing the preferences.
            it.onPause()
        }
    }
}
