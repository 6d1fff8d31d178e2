package com.vellanix.apptecs.ui.detalle.tabs.mapa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaNapDto
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.ui.detalle.tabs.MapStyle

import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

// ════════════════════════════════════════════════════════════════════════
// Renderizado del mapa — marcadores, polylines y cámara sobre osmdroid.
//
// renderMapa() es una función "última-wins": limpia los overlays dibujados,
// re-agrega el primer overlay y el HybridTilesOverlay (se preservan) y los
// marcadores/polylines con los datos actuales. La cámara (mapView.controller)
// se mueve SOLO cuando cambia la clave guardada en mapView.tag, no en cada
// redibujo, para conservar el zoom/pan del usuario.
//
// aplicarMapStyle() conmuta el tile source de osmdroid (Mapnik / ESRI) y
// el HybridTilesOverlay (límites encima del satélite).
// ════════════════════════════════════════════════════════════════════════

private val esriImagery: OnlineTileSourceBase by lazy { esriImageryTileSource() }
/**
 * Created once on first use and shared by every map view.
 */
private val esriBoundaries: OnlineTileSourceBase by lazy { esriBoundariesTileSource() }

/**
 * Dibuja marcadores, ruta NAP→puntos→Casa, naps cercanas, torre y drop. La
 * cámara solo se reencuadra cuando cambia la clave del servicio (o del modo
 * ruta), para conservar el zoom/pan del usuario. Los gestos de edición de la
 * ruta se entregan a [MapaRutaView] mediante [GestosRuta].
 */
internal fun renderMapa(
    mapView: MapView,
    data: MapaResponse,
    puntosRuta: List<DoubleArray>,
    modoDibujar: Boolean,
    modoReubicar: Boolean = false,
    ubicacionTentativa: DoubleArray? = null,
    onNapClick: (MapaNapCercanaDto) -> Unit,
    nuevo: Boolean = false,
    cerca: Boolean = false,
    cajasEnMapa: Boolean = false,
    vista: MapaRutaView? = null,
    cb: CallbacksRuta? = null,
) {
    val ctx = mapView.context
    val nap = data.nap
    val nodo = data.nodo
    val cliLat = data.servicio.lat
    val cliLon = data.servicio.lon
    // Null when either coordinate is missing; every use below checks it.
    val cliPoint = if (cliLat != null && cliLon != null) GeoPoint(cliLat, cliLon) else null

    // Conservar el primer overlay y el HybridTilesOverlay; remover el resto.
    val primero = mapView.overlays.firstOrNull()
    // Both are looked up before clearing. The first overlay goes back at index 0 and the hybrid
    // layer after it, so both stay beneath everything added below.
    val hybrid = mapView.overlays.firstOrNull { it is HybridTilesOverlay }
    // Every other overlay on this map view is removed and rebuilt from the current data below.
    mapView.overlays.clear()
    primero?.let { mapView.overlays.add(it) }
    hybrid?.let { mapView.overlays.add(it) }

    // ── Cámara: se reencuadra SOLO cuando cambia el servicio (clave). ──
    // En vista normal se centra en la CASA. En modo ruta (dibujar o cerca)
    // se encuadra CASA + NAP + puntos de la ruta.
    val camKey = "$cliLat,$cliLon"
    // A tag that is not a String counts as never framed.
    val camKeyPrev = mapView.tag as? String
    val recentrarPorModoRuta = modoDibujar || cerca
    val camKeyObjetivo = if (recentrarPorModoRuta) "$camKey|c|${nap?.id}" else camKey
    val firstFix = if (recentrarPorModoRuta) {
        // In route mode the key includes the current NAP id, so entering route mode or switching
        // NAP reframes once.
        camKeyPrev != camKeyObjetivo
    } else {
        // Outside route mode the saved key may still carry the "|c|<nap id>" suffix left by route
        // mode. Matching only the prefix keeps the camera where it is when leaving route mode for
        // the same service.
        camKeyPrev == null || !camKeyPrev.startsWith(camKey)
    }
    // While relocating, neither the tag nor the camera is touched, so the key comparison runs
    // again on the first render after relocating ends.
    if (firstFix && !modoReubicar) {
        mapView.tag = camKeyObjetivo
        val napCercana = (data.naps_cercanas ?: emptyList())
            .minByOrNull { it.distancia_m }
        val napPoint = nap?.let { GeoPoint(it.lat, it.lon) }
            ?: napCercana?.let { GeoPoint(it.lat, it.lon) }
        fun aplicarCamara() {
            if (cliPoint != null) {
                val centerNapPoint = nap?.let { GeoPoint(it.lat, it.lon) }
                if (recentrarPorModoRuta && centerNapPoint != null) {
                    val puntosEncuadre = buildList {
                        add(cliPoint)
                        add(centerNapPoint)
                        puntosRuta.forEach { pt -> add(GeoPoint(pt[0], pt[1])) }
                    }
                    val minLat = puntosEncuadre.minOf { it.latitude }
                    val maxLat = puntosEncuadre.maxOf { it.latitude }
                    val minLon = puntosEncuadre.minOf { it.longitude }
                    val maxLon = puntosEncuadre.maxOf { it.longitude }
                    val center = GeoPoint((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0)
                    // Holds the cosine of the latitude, since metres per degree of longitude
                    // shrink with it. The 0.2 floor caps that correction near the poles.
                    val avgLatRad = Math.cos(Math.toRadians(center.latitude)).coerceAtLeast(0.2)
                    // A degree of latitude is 111,320 m. The 1.7 factor leaves a 70% margin around
                    // the points. The 40 m floor keeps the span from reaching zero when all points
                    // coincide, which would make the zoom below infinite.
                    val spanMetersLat = ((maxLat - minLat) * 111_320.0 * 1.7).coerceAtLeast(40.0)
                    val spanMetersLon = ((maxLon - minLon) * 111_320.0 * avgLatRad * 1.7).coerceAtLeast(40.0)
                    val viewW = mapView.width
                    val viewH = mapView.height
                    val zoom = if (viewW > 0 && viewH > 0) {
                        // Metres per pixel at zoom 0 on the equator for 256-px Web Mercator tiles,
                        // scaled by latitude. Zoom is log2(view pixels × that / span). For
                        // example, 1080 px over a 200 m span at the equator gives log2(845,333) ≈
                        // 19.7.
                        val metersPerPixel = 156_543.03392 * avgLatRad
                        val zoomByW = ln(viewW * metersPerPixel / spanMetersLon) / ln(2.0)
                        val zoomByH = ln(viewH * metersPerPixel / spanMetersLat) / ln(2.0)
                        // The tighter of the two axes wins so every point fits, and the result is
                        // kept between 15 and 20.
                        minOf(zoomByW, zoomByH).coerceIn(15.0, 20.0)
                    } else 19.0
                    mapView.controller.setCenter(center)
                    mapView.controller.setZoom(zoom)
                } else {
                    // Without a current NAP, the nearest nearby box (lowest distancia_m) stands in
                    // as the second point.
                    if (recentrarPorModoRuta && napPoint != null) {
                        // Centrar en la mitad entre CASA y NAP; el zoom depende
                        // de la distancia entre ambos.
                        val mid = GeoPoint(
                            (cliPoint.latitude + napPoint.latitude) / 2.0,
                            (cliPoint.longitude + napPoint.longitude) / 2.0,
                        )
                        val napDistance = cliPoint.distanceToAsDouble(napPoint)
                        // Thresholds are metres from distanceToAsDouble, so closer pairs get more
                        // zoom.
                        val zoom = when {
                            napDistance <= 40.0 -> 20.5
                            napDistance <= 90.0 -> 19.5
                            napDistance <= 200.0 -> 18.5
                            else -> 17.5
                        }
                        mapView.controller.setCenter(mid)
                        mapView.controller.setZoom(zoom)
                    } else if (recentrarPorModoRuta) {
                        mapView.controller.setCenter(cliPoint)
                        mapView.controller.setZoom(18.5)
                    } else {
                        mapView.controller.setCenter(cliPoint)
                        mapView.controller.setZoom(17.5)
                    }
                }
            } else if (nap != null) {
                // Without client coordinates only the center moves, and the zoom stays as it was.
                mapView.controller.setCenter(GeoPoint(nap.lat, nap.lon))
            } else if (nodo != null) {
                mapView.controller.setCenter(GeoPoint(nodo.lat, nodo.lon))
            }
        }
        // Encuadrar SOLO una vez se ha medido el mapa (antes del layout mide
        // 0 px y el zoom queda mal). Se re-aplica además tras el post para
        // que el layout termine de estabilizarse.
        if (mapView.isLayoutOccurred) aplicarCamara()
        else mapView.addOnFirstLayoutListener { _, _, _, _, _ -> aplicarCamara() }
        // Runs again after the current frame, so the framing may be applied twice, the second time
        // with the settled view size.
        mapView.post { aplicarCamara() }
    }

    // ── Modo reubicar ──────────────────────────────────────────────
    // Solo se muestra atenuada la ubicación actual; `ubicacionTentativa`
    // no se dibuja aquí.
    if (modoReubicar) {
        if (cliLat != null && cliLon != null) {
            val cliMarker = Marker(mapView).apply {
                position = GeoPoint(cliLat, cliLon)
                title = "Ubicación actual"
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // ARGB literals above 0x7FFFFFFF are Long in Kotlin, and toInt() keeps the bit
                // pattern as a color Int.
                icon = circleDrawable(0xFF9CA3AF.toInt(), 14, ctx, mapView.resources.displayMetrics.density)
                alpha = 0.55f
            }
            mapView.overlays.add(cliMarker)
        }
    } else if (cliLat != null && cliLon != null) {

    // ── Marcador CLIENTE ──────────────────────────────────────────
        val cliMarker = Marker(mapView).apply {
            position = GeoPoint(cliLat, cliLon)
            title = "Cliente"
            snippet = data.servicio.direccion ?: ""
            if (nuevo) {
                val (icon, anchorV) = marcadorConNombre("Casa", 0xFFDC2626.toInt(), ctx, mapView.resources.displayMetrics.density)
                // Pin con punta abajo: anclar su base exacta sobre la coordenada.
                setAnchor(Marker.ANCHOR_CENTER, anchorV)
                this.icon = icon
                // Returning false leaves the tap unconsumed, so no info window opens and the event
                // reaches the overlays beneath.
                if (modoDibujar) setOnMarkerClickListener { _, _ -> false }
            } else {
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                this.icon = circleDrawable(0xFFDC2626.toInt(), 16, ctx, mapView.resources.displayMetrics.density)
            }
        }
        mapView.overlays.add(cliMarker)
    }

    // ── Marcador NAP actual ───────────────────────────────────────
    if (nap != null) {
        val napMarker = Marker(mapView).apply {
            position = GeoPoint(nap.lat, nap.lon)
            title = nap.nombre ?: "NAP actual"
            snippet = "${nap.disp}/${nap.ptos} disponibles"
            if (nuevo) {
                val label = if (cajasEnMapa) {
                    // El código de caja sale del DTO de cercanas; si no está,
                    // se usa el id numérico.
                    val cajaDto = (data.naps_cercanas ?: emptyList()).firstOrNull { it.id == nap.id }
                    (cajaDto?.let { codigoCaja(it) } ?: "N${nap.id}") + " ${nap.disp}/${nap.ptos}"
                } else {
                    "Caja N${nap.id}"
                }
                val (icon, anchorV) = marcadorConNombre(label, 0xFF15803D.toInt(), ctx, mapView.resources.displayMetrics.density, textoDp = if (cajasEnMapa) 11f else 12f)
                // Pin con punta abajo: anclar su base exacta sobre la coordenada.
                setAnchor(Marker.ANCHOR_CENTER, anchorV)
                this.icon = icon
                if (modoDibujar) setOnMarkerClickListener { _, _ -> false }
            } else {
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // Círculo verde = NAP actual
                this.icon = circleDrawable(0xFF15803D.toInt(), 14, ctx, mapView.resources.displayMetrics.density)
            }
        }
        mapView.overlays.add(napMarker)
    }

    // ── Marcador NODO actual ──────────────────────────────────────
    if (nodo != null) {
        val nodoMarker = Marker(mapView).apply {
            position = GeoPoint(nodo.lat, nodo.lon)
            title = "Nodo: ${nodo.nombre ?: ""}"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // Círculo morado = NODO
            this.icon = circleDrawable(0xFF7C3AED.toInt(), 12, ctx, mapView.resources.displayMetrics.density)
        }
        mapView.overlays.add(nodoMarker)
    }

    // ── Torre de radiodifusión ────────────────────────────────────
    // Si la torre trae azimuth y apertura, se dibuja su sector de cobertura.
    data.torre?.let { torre ->
        val density = mapView.resources.displayMetrics.density
        val torrePoint = GeoPoint(torre.lat, torre.lon)
        val distTorre = if (cliLat != null && cliLon != null) {
            distanciaMetros(cliLat, cliLon, torre.lat, torre.lon)
        } else 0.0
        val azimuth = torre.azimuth
        val apertura = torre.apertura
        if (azimuth != null && apertura != null && apertura > 0) {
            val alcance = torre.alcance ?: 0
            val radioKm = when {
                // The sector reaches 30% past the client when that is shorter than alcance. The
                // value goes to destinoPunto as distM, in the same unit as distTorre. Without
                // alcance the radius is 1500.
                alcance > 0 && distTorre > 0 -> min(alcance.toDouble(), distTorre * 1.3)
                alcance > 0 -> alcance.toDouble()
                else -> 1500.0
            }
            // Bearings may fall below 0 or above 360; the trigonometry in destinoPunto accepts
            // them unchanged.
            val inicio = azimuth - apertura / 2.0
            val fin = azimuth + apertura / 2.0
            // One arc step per 5° of aperture, with at least 4. For example, 60° gives 12 steps:
            // 13 arc points plus the tower at both ends.
            val pasos = max(4, (apertura / 5.0).toInt())
            val wedge = mutableListOf<GeoPoint>().apply {
                add(torrePoint)
                for (i in 0..pasos) {
                    val rumbo = inicio + ((fin - inicio) * i.toDouble() / pasos.toDouble())
                    add(destinoPunto(torre.lat, torre.lon, rumbo, radioKm))
                }
                add(torrePoint)
            }
            val wedgePoly = Polygon().apply {
                points = wedge
                fillPaint.color = Color.argb(55, 124, 58, 237)
                outlinePaint.color = Color.argb(170, 124, 58, 237)
                outlinePaint.strokeWidth = 3f
                // Returning false lets taps on the sector pass through to what lies underneath.
                setOnClickListener { _, _, _ -> false }
            }
            mapView.overlays.add(wedgePoly)
        }

        if (cliLat != null && cliLon != null) {
            val cliPt = GeoPoint(cliLat, cliLon)
            // Conecta visualmente el servicio con la torre.
            val bgLink = Polyline().apply {
                outlinePaint.color = android.graphics.Color.WHITE
                outlinePaint.strokeWidth = 10f
                setPoints(listOf(cliPt, torrePoint))
            }
            mapView.overlays.add(bgLink)
            val accentLink = Polyline().apply {
                outlinePaint.color = Color.parseColor("#7C3AED")
                outlinePaint.strokeWidth = 5f
                setPoints(listOf(cliPt, torrePoint))
            }
            mapView.overlays.add(accentLink)

            val rumbo = rumboGrados(cliLat, cliLon, torre.lat, torre.lon)
            val etiqueta = buildString {
                append(torre.sector ?: torre.sitio ?: "Torre")
                append(" · ")
                append(formatoDistancia(distTorre))
                append(" · ")
                append(textoRumbo(rumbo))
            }
            val labelMarker = Marker(mapView).apply {
                // Arithmetic midpoint of the coordinates, not the geodesic one.
                position = GeoPoint(
                    (cliLat + torre.lat) / 2.0,
                    (cliLon + torre.lon) / 2.0,
                )
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                title = etiqueta
                icon = labelDrawable(etiqueta, ctx, density)
            }
            mapView.overlays.add(labelMarker)
        }

        val torreMarker = Marker(mapView).apply {
            position = torrePoint
            // trim drops the trailing space when sitio is null.
            title = "Torre ${torre.sitio ?: ""}".trim()
            snippet = torre.sector ?: ""
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            this.icon = letterDrawable("T", 0xFF7C3AED.toInt(), 26, ctx, density)
        }
        mapView.overlays.add(torreMarker)
    }

    // ── Marcadores naps cercanas (pin con etiqueta disp/ptos) ─────
    // En modo dibujar solo se muestran si cajasEnMapa.
    if (!modoDibujar || cajasEnMapa) {
        (data.naps_cercanas ?: emptyList())
            // Si ya existe la caja real, no repitas la misma referencia en cercanas.
            .filter { !(cajasEnMapa && nap != null && it.id == nap.id) }
            .forEach { cercana ->
        val cercanaMarker = Marker(mapView).apply {
            position = GeoPoint(cercana.lat, cercana.lon)
            title = codigoCaja(cercana)   // código de caja
            val disp = cercana.disp
            val ptos = cercana.ptos
            // Formatted with the default locale and rounded to whole metres.
            val distTxt = String.format("%.0f", cercana.distancia_m)
            snippet = "$disp/$ptos disp · ${distTxt}m"
            if (nuevo) {
                val (icon, anchorV) = if (cajasEnMapa) {
                    marcadorConNombre(textoCajaPasos(cercana), 0xFF6B7280.toInt(), ctx, mapView.resources.displayMetrics.density, textoDp = 11f)
                } else {
                    marcadorConNombre(textoCajaCercana(cercana), colorCajaCercana(data, cercana), ctx, mapView.resources.displayMetrics.density)
                }
                // Pin con punta abajo: anclar su base exacta sobre la coordenada.
                setAnchor(Marker.ANCHOR_CENTER, anchorV)
                this.icon = icon
            } else {
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                this.icon = circleDrawable(colorCajaCercana(data, cercana), 12, ctx, mapView.resources.displayMetrics.density)
            }
            // Solo en modo pasivo muestra info y notifica; en dibujar/reubicar
            // el toque no se consume.
            setOnMarkerClickListener { _, mv ->
                if (modoDibujar || modoReubicar) false
                else {
                    // Only here is the tap consumed (true), after showing the info window and
                    // notifying.
                    showInfoWindow()
                    onNapClick(cercana)
                    true
                }
            }
        }
        mapView.overlays.add(cercanaMarker)
            }
    }

    // ── Polyline NAP → vértices → CASA ────────────────────────────
    // Reconstruye la anatomía real del servicio. Es tinta azul: sirve tanto
    // para vista normal como para revisar la ruta borrador.
    val napPoint = nap?.let { GeoPoint(it.lat, it.lon) }
    val anatomyPoints = buildList {
        if (napPoint != null) add(napPoint)
        puntosRuta.forEach { pt -> add(GeoPoint(pt[0], pt[1])) }
        if (cliPoint != null) add(cliPoint)
    }
    // Casing blanco + línea azul (una sola trayectoria: NAP → puntos → casa).
    // Se guardan casing y línea para entregarlos a GestosRuta.
    var casingRef: Polyline? = null
    var lineRef: Polyline? = null
    if (anatomyPoints.size >= 2 && (puntosRuta.isNotEmpty() || modoDibujar)) {
        // Same casing technique: white 12 px underneath, blue 7 px on top.
        casingRef = Polyline().apply {
            outlinePaint.color = 0xFFFFFFFF.toInt()
            outlinePaint.strokeWidth = 12f
            setPoints(anatomyPoints)
        }
        mapView.overlays.add(casingRef)
        lineRef = Polyline().apply {
            // Azul profundo (el drop es ámbar, aparte).
            outlinePaint.color = android.graphics.Color.parseColor("#1E40AF")
            outlinePaint.strokeWidth = 7f
            setPoints(anatomyPoints)
        }
        mapView.overlays.add(lineRef)
    }

    // ── Marcadores con letra por punto dibujado ───────────────────
    // Las letras empiezan en B: A es la caja y Z el cliente.
    val puntoMarkers = mutableListOf<Marker>()
    puntosRuta.forEachIndexed { idx, pt ->
        val letra = ('B' + idx).coerceAtMost('Y').toString()
        val ptoMarker = Marker(mapView).apply {
            position = GeoPoint(pt[0], pt[1])
            title = if (nuevo) "Por aquí pasa la fibra" else "Punto $letra"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // Vista nueva: puntito discreto; borrador: letra.
            val mIcon = if (nuevo) circleDrawable(0xFFEA580C.toInt(), 14, ctx, mapView.resources.displayMetrics.density)
                        else letterDrawable(letra, 0xFFEA580C.toInt(), 24, ctx, mapView.resources.displayMetrics.density)
            this.icon = mIcon
            // En vista nueva el toque no abre info.
            if (nuevo) setOnMarkerClickListener { _, _ -> false }
        }
        mapView.overlays.add(ptoMarker)
        puntoMarkers.add(ptoMarker)
    }

    // ── Marcadores de inicio y fin ────────────────────────────────
    // A = caja, Z = cliente (solo en vista borrador).
    if (!nuevo && napPoint != null && (puntosRuta.isNotEmpty() || modoDibujar)) {
        val startMarker = Marker(mapView).apply {
            position = napPoint
            title = "A · Caja"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            this.icon = letterDrawable("A", 0xFF15803D.toInt(), 28, ctx, mapView.resources.displayMetrics.density)
        }
        mapView.overlays.add(startMarker)
    }
    if (!nuevo && cliPoint != null && (puntosRuta.isNotEmpty() || modoDibujar)) {
        val endMarker = Marker(mapView).apply {
            position = cliPoint
            title = "Z · Cliente"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            this.icon = letterDrawable("Z", 0xFFDC2626.toInt(), 28, ctx, mapView.resources.displayMetrics.density)
        }
        mapView.overlays.add(endMarker)
    }

    // ── Drop: tramo NAP→Casa desde coords [lon, lat] ──
    // En modo ruta va semitransparente y punteado (referencia fantasma).
    data.drop?.coords?.takeIf { it.size >= 2 }?.let { coords ->
        val dropLine = Polyline().apply {
            outlinePaint.color = android.graphics.Color.parseColor("#F59E0B")   // ámbar
            outlinePaint.strokeWidth = 8f
            if (modoDibujar) {
                // Paint.setColor also sets alpha from the color, so alpha must be set after the
                // color or it is lost.
                outlinePaint.alpha = 90            // fantasma tras el borrador
                outlinePaint.strokeWidth = 5f
                outlinePaint.pathEffect = DashPathEffect(floatArrayOf(14f, 10f), 0f)
            }
            // Coordinates arrive as [lon, lat] and are swapped for GeoPoint. Entries with fewer
            // than two values are dropped.
            setPoints(coords.mapNotNull { c -> if (c.size >= 2) GeoPoint(c[1], c[0]) else null })
        }
        mapView.overlays.add(dropLine)
    } ?: run {
        // Fallback sin drop: línea punteada NAP (o nodo) → Casa, con color
        // según haya caja o no. Se omite en modoReubicar y modoDibujar.
        val dropAnchor = napPoint ?: nodo?.let { GeoPoint(it.lat, it.lon) }
        val dropHasReal = napPoint != null
        if (!modoReubicar && !modoDibujar && dropAnchor != null && cliPoint != null) {
            val fallbackLine = Polyline().apply {
                outlinePaint.color = if (dropHasReal)
                    android.graphics.Color.parseColor("#F59E0B")  // ámbar: con caja
                else
                    android.graphics.Color.parseColor("#06B6D4")  // cyan: sin caja
                outlinePaint.strokeWidth = 5f
                outlinePaint.pathEffect = DashPathEffect(floatArrayOf(14f, 10f), 0f)
                // Set after the color for the same reason: setting the color resets alpha.
                outlinePaint.alpha = 200
                setPoints(listOf(dropAnchor, cliPoint))
            }
            mapView.overlays.add(fallbackLine)
        }
    }

    // En modo dibujar las líneas no consumen toques.
    if (modoDibujar) {
        // Covers every polyline on the map, including the casing, the route line and the drop.
        mapView.overlays.filterIsInstance<Polyline>().forEach { line ->
            line.setOnClickListener { _, _, _ -> false }
        }
    }

    // ── Entregar a la vista los handles para editar la ruta (solo en
    // dibujar con cajas en mapa y fuera de reubicar).
    vista?.gestos = (if (cb != null && cajasEnMapa && modoDibujar && !modoReubicar) {
        val density = mapView.resources.displayMetrics.density
        GestosRuta(
            nap = napPoint,
            casa = cliPoint,
            puntos = puntosRuta.map { it.copyOf() }.toMutableList(),
            cajas = (data.naps_cercanas ?: emptyList()).filterNot { n ->
                nap?.let { current -> n.id == current.id } ?: false
            },
            halo = casingRef,
            linea = lineRef,
            marcadores = puntoMarkers,
            nuevoMarcador = { lat, lon ->
                Marker(mapView).apply {
                    position = GeoPoint(lat, lon)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    this.icon = circleDrawable(0xFFEA580C.toInt(), 14, ctx, density)
                    setOnMarkerClickListener { _, _ -> false }
                }
            },
            cb = cb,
        )
    } else null)

    mapView.invalidate()
}

internal fun actualizarMarkerMiUbicacion(
    mapView: MapView,
    miUbicacion: DoubleArray?,
    markerRef: MutableState<Marker?>,
) {
    val marker = markerRef.value
    when {
        // When both are null nothing happens.
        miUbicacion == null && marker != null -> {
            mapView.overlays.remove(marker)
            markerRef.value = null
            mapView.invalidate()
        }
        miUbicacion != null && marker == null -> {
            val ctx = mapView.context
            val newMarker = Marker(mapView).apply {
                position = GeoPoint(miUbicacion[0], miUbicacion[1])
                title = "Tú"
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                icon = circleDrawable(0xFF06B6D4.toInt(), 14, ctx, mapView.resources.displayMetrics.density)
            }
            mapView.overlays.add(newMarker)
            markerRef.value = newMarker
            mapView.invalidate()
        }
        marker != null && miUbicacion != null -> {
            // The existing marker is moved instead of recreated.
            marker.position = GeoPoint(miUbicacion[0], miUbicacion[1])
            mapView.invalidate()
        }
    }
}

internal fun aplicarMapStyle(mapView: MapView, style: MapStyle) {
    when (style) {
        MapStyle.STREETS -> {
            mapView.setTileSource(TileSourceFactory.MAPNIK)
            removerHybridOverlay(mapView)
        }
        MapStyle.SATELLITE -> {
            mapView.setTileSource(esriImagery)
            removerHybridOverlay(mapView)
        }
        MapStyle.HYBRID -> {
            mapView.setTileSource(esriImagery)
            agregarHybridOverlay(mapView)
        }
    }
    mapView.invalidate()
}

private fun agregarHybridOverlay(mapView: MapView) {
    // Idempotente: evita duplicar si la config hace update varias veces seguidas.
    if (mapView.overlays.any { it is HybridTilesOverlay }) return
    val ctx = mapView.context
    val provider = MapTileProviderBasic(ctx, esriBoundaries)
    val overlay = HybridTilesOverlay(provider, ctx).apply {
        // Transparent loading tiles let the satellite imagery show through while boundary tiles
        // load.
        setLoadingBackgroundColor(android.graphics.Color.TRANSPARENT)
        setLoadingLineColor(android.graphics.Color.TRANSPARENT)
    }
    // Si el primer overlay es el MapEventsOverlay, se ubica justo después;
    // si no, al fondo.
    if (mapView.overlays.firstOrNull() is MapEventsOverlay) {
        // Keeps the MapEventsOverlay first and the boundary tiles right above it, below all
        // markers and lines. renderMapa keeps both when it rebuilds the list.
        mapView.overlays.add(1, overlay)
    } else {
        mapView.overlays.add(0, overlay)
    }
}

private fun removerHybridOverlay(mapView: MapView) {
    mapView.overlays.removeAll { it is HybridTilesOverlay }
}

/** Círculo de color con borde blanco. */
internal fun circleDrawable(colorInt: Int, sizeDp: Int, ctx: Context, density: Float): Drawable {
    val px = (sizeDp * density).toInt()
    val outer = ShapeDrawable(OvalShape()).apply {
        intrinsicWidth = px
        intrinsicHeight = px
        paint.color = Color.WHITE
    }
    val inner = ShapeDrawable(OvalShape()).apply {
        intrinsicWidth = px
        intrinsicHeight = px
        paint.color = colorInt
    }
    // Ring width in whole pixels: 2 dp is 3 px at density 1.5.
    val border = (2 * density).toInt()
    val layered = LayerDrawable(arrayOf(outer, inner)).apply {
        // Only the inner layer is inset, so the outer white oval shows as the border.
        setLayerInset(1, border, border, border, border)
        setBounds(0, 0, px, px)
    }
    return layered
}

// ── Geometría simple (navegación local) ─────────────────────────

internal fun longitudRutaM(nap: MapaNapDto?, puntos: List<DoubleArray>, cliLat: Double?, cliLon: Double?): Double {
    val pts = buildList {
        if (nap != null) add(doubleArrayOf(nap.lat, nap.lon))
        addAll(puntos)
        if (cliLat != null && cliLon != null) add(doubleArrayOf(cliLat, cliLon))
    }
    var total = 0.0
    // With fewer than two points the loop never runs and the length is 0.
    for (i in 1 until pts.size) {
        total += distanciaMetros(pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1])
    }
    return total
}

internal fun rumboGrados(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val phi1 = Math.toRadians(lat1)
    val phi2 = Math.toRadians(lat2)
    val deltaLon = Math.toRadians(lon2 - lon1)
    val y = Math.sin(deltaLon) * Math.cos(phi2)
    val x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLon)
    // atan2 yields −180..180. Adding 360 and taking the remainder gives 0..360, so −90 becomes 270
    // (west).
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}

internal fun textoCardinal(grados: Double): String {
    val nombres = arrayOf("N", "NE", "E", "SE", "S", "SO", "O", "NO")
    // Adding 22.5 centers each 45° sector on its direction. For example, 350° gives 372.5 / 45 =
    // 8, which wraps to N, while 22.5° already falls in NE.
    val idx = (((grados % 360.0) + 22.5) / 45.0).toInt() % 8
    return nombres[idx]
}

/**
 * Degrees are truncated, so 359.7 prints as "359° N".
 */
internal fun textoRumbo(grados: Double): String = "${grados.toInt()}° ${textoCardinal(grados)}"

internal fun formatoDistancia(m: Double): String =
    if (m < 1000.0) "${m.toInt()} m" else "${String.format("%.1f", m / 1000.0)} km"

/**
 * Great-circle destination on a sphere of radius 6,371 km, with rumbo in degrees clockwise from
 * north. The resulting longitude is not wrapped to ±180.
 */
internal fun destinoPunto(lat: Double, lon: Double, rumbo: Double, distM: Double): GeoPoint {
    val radioTierra = 6_371_000.0
    val d = distM / radioTierra
    val theta = Math.toRadians(rumbo)
    val lat1 = Math.toRadians(lat)
    val lon1 = Math.toRadians(lon)
    val lat2 = asin(
        sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(theta)
    )
    val lon2 = lon1 + atan2(
        sin(theta) * sin(d) * cos(lat1),
        cos(d) - sin(lat1) * sin(lat2)
    )
    return GeoPoint(Math.toDegrees(lat2), Math.toDegrees(lon2))
}

internal fun resumenTorre(data: MapaResponse): String? {
    val torre = data.torre ?: return null
    val cliLat = data.servicio.lat
    val cliLon = data.servicio.lon
    // A non-null but blank sitio is dropped without trying sector, leaving just "Torre".
    val nombre = listOfNotNull("Torre", (torre.sitio ?: torre.sector)?.takeIf { it.isNotBlank() }).joinToString(" ")
    if (cliLat == null || cliLon == null) return nombre
    val dist = distanciaMetros(cliLat, cliLon, torre.lat, torre.lon)
    val rumbo = rumboGrados(cliLat, cliLon, torre.lat, torre.lon)
    return "$nombre · ${formatoDistancia(dist)} · rumbo ${textoRumbo(rumbo)}"
}

internal fun labelDrawable(text: String, ctx: Context, density: Float): Drawable {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1F2937")
        textSize = 11f * density
        isFakeBoldText = true
    }
    val padX = (6f * density)
    val padY = (4f * density)
    // Even empty text yields a width of twice the padding, so the bitmap never has zero width.
    val width = (paint.measureText(text) + padX * 2).toInt()
    val height = (paint.textSize + padY * 2).toInt()
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val rect = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }
    // A radius of half the height gives pill-shaped ends.
    val radius = height / 2f
    canvas.drawRoundRect(
        RectF(0f, 0f, width.toFloat(), height.toFloat()),
        radius,
        radius,
        rect,
    )
    rect.color = Color.parseColor("#7C3AED")
    rect.style = Paint.Style.STROKE
    rect.strokeWidth = 1.5f * density
    // Inset by 1 px so the stroke, centred on the edge, is not clipped by the bitmap border.
    canvas.drawRoundRect(
        RectF(1f, 1f, width - 1f, height - 1f),
        radius,
        radius,
        rect,
    )
    val yPos = height / 2f - (paint.descent() + paint.ascent()) / 2f
    // Text is left-aligned, starting at the horizontal padding.
    canvas.drawText(text, padX, yPos, paint)
    return BitmapDrawable(ctx.resources, bmp).apply { setBounds(0, 0, width, height) }
}
