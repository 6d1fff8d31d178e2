/*
 * Creates an OpenStreetMap view with Mapnik tiles, multi-touch zoom, zoom limits of 5 to 22 and a
 * starting zoom of 15.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.Context
import android.view.MotionEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView

private object CrearMapaOtdr : (Context) -> MapView {
    override fun invoke(c: Context): MapView =
        MapView(c).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            minZoomLevel = 5.0
            maxZoomLevel = 22.0
            controller.setZoom(15.0)

            // Evita que el contenedor con scroll robe los gestos del mapa
            setOnTouchListener { v, ev ->
                if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                }
                // Returning false leaves the event unconsumed so the map still handles it; the
                // disallow request made on ACTION_DOWN lasts until the gesture ends.
                false
            }
        }
}
