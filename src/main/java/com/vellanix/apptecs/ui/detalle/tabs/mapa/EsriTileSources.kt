package com.vellanix.apptecs.ui.detalle.tabs.mapa

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex

/** Teselas de ArcGIS Online: el servicio las sirve como {z}/{y}/{x}. */
private class EsriTileSource(nombre: String, servicio: String) : OnlineTileSourceBase(
    nombre, 0, 19, 256, "",
    arrayOf("https://server.arcgisonline.com/ArcGIS/rest/services/$servicio/MapServer/tile/"),
    "© Esri",
) {
    override fun getTileURLString(pMapTileIndex: Long): String =
        baseUrl + "${MapTileIndex.getZoom(pMapTileIndex)}/${MapTileIndex.getY(pMapTileIndex)}/${MapTileIndex.getX(pMapTileIndex)}"
}

/** Imagen satelital (World_Imagery). */
internal fun esriImageryTileSource(): OnlineTileSourceBase = EsriTileSource("EsriWorldImagery", "World_Imagery")

/** Límites y nombres para poner encima del satélite (modo híbrido). */
internal fun esriBoundariesTileSource(): OnlineTileSourceBase =
    EsriTileSource("EsriBoundaries", "Reference/World_Boundaries_and_Places")
