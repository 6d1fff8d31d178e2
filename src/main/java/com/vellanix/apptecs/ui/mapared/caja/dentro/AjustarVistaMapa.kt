package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.calles.CallesPaquete
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView

/** Ajusta zoom y centro del mapa a los datos (usaPaquete marca si se aplicó el paquete de calles). */
internal fun ajustarVistaMapa(
    d: EDatos, anchoVista: Float, altoMapaPx: Float, densidad: Float,
    afuera: Double,
    mv: MutableState<MapView?>,
    usaPaquete: MutableState<Boolean>,
    refinada: MutableState<VistaMapa?>,
) {
    val view = leerMapView(mv) ?: return
    try {
        val conPaquete = CallesPaquete.aplicar(view)
        guardarUsaPaquete(usaPaquete, conPaquete)
        val tamTile = TileSystem.getTileSize()
        // Zoom máximo: con el paquete de calles se usa 1 nivel menos, y nunca más de 19.
        val zMax = min(view.maxZoomLevel - (if (conPaquete) 1.0 else 0.0), 19.0)
        // With the street package the minimum zoom drops from 13 to 12.
        val zoomInicial = if (conPaquete) 12.0 else 13.0
        // The width is floored at 320. zoomMax is raised to at least zoomMin, so the range never
        // inverts; for example, maxZoomLevel 12 with the package gives zMax 11, which is raised to
        // 12.
        val vista = VistaMapa.ajustar(
            d, max(anchoVista, 320f), altoMapaPx, tamTile, densidad,
            zMin = zoomInicial, zMax = max(zoomInicial, zMax), afuera = afuera,
        )
        view.controller.setZoom(vista.zoom)
        view.controller.setCenter(GeoPoint(vista.lat, vista.lon))
        // El mapa puede no aceptar el zoom pedido; se guarda el que quedó realmente.
        val zReal = view.zoomLevelDouble
        // isFinite rejects NaN, and the 1e-6 tolerance avoids copying when the zoom was accepted
        // as given.
        val ajustada = if (zReal.isFinite() && abs(zReal - vista.zoom) > 1e-6)
            vista.copy(zoom = zReal) else vista
        guardarRefinada(refinada, ajustada)
    } catch (ce: CancellationException) {
        // Cancellation is rethrown so the coroutine stops. Other failures are dropped, but
        // usaPaquete may already have been updated.
        throw ce
    } catch (_: Throwable) { /* se ignora */ }
}
