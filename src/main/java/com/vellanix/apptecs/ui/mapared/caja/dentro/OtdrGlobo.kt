/*
 * Fills the osmdroid info window's title, lines and coordinate views on open, hiding the
 * coordinate and copy button when the coordinate is null or blank. The copy button hands the
 * coordinate to copiar, and the route button hands lat/lon to comoLlegar, both with the map view's
 * context.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.vellanix.apptecs.R
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.infowindow.InfoWindow

/**
 * Globo de OTDR sobre el mapa: título, líneas de texto, la coordenada (con
 * botón para copiarla) y el botón "Cómo llegar".
 */
internal class OtdrGlobo(
    mapView: MapView,
    private val titulo: String,
    private val lineas: String,
    private val coord: String?,
    private val lat: Double,
    private val lon: Double,
) : InfoWindow(R.layout.otdr_globo, mapView) {

    /**
     * Runs on every open; setOnClickListener replaces the previous listeners, so repeated opens
     * don't stack handlers.
     */
    override fun onOpen(item: Any?) {
        mView.findViewById<TextView>(R.id.otdr_globo_titulo)!!.text = titulo
        mView.findViewById<TextView>(R.id.otdr_globo_lineas)!!.text = lineas
        val ctv = mView.findViewById<TextView>(R.id.otdr_globo_coord)!!
        ctv.text = coord ?: ""
        // A coordinate of only spaces is hidden too, even though its text is still set.
        ctv.visibility = if (!coord.isNullOrBlank()) View.VISIBLE else View.GONE
        val btnCopiar = mView.findViewById<Button>(R.id.otdr_globo_copiar)!!
        btnCopiar.visibility = if (!coord.isNullOrBlank()) View.VISIBLE else View.GONE
        btnCopiar.setOnClickListener { copiar(mapView.context, coord ?: "") }
        mView.findViewById<Button>(R.id.otdr_globo_llegar)!!.setOnClickListener {
            comoLlegar(mapView.context, lat, lon)
        }
    }

    /**
     * Closing needs no cleanup here.
     */
    override fun onClose() {}
}
