package com.vellanix.apptecs.ui.mapared

/** Lo que muestra el mapa de red: datos (de la copia guardada o del servidor) y su situación. */
data class MapaRedEstado(
    val cargando: Boolean = true,
    val datos: DatosMapaRed? = null,
    /** true si lo mostrado es la copia guardada porque el servidor no respondió. */
    val sinConexion: Boolean = false,
    /** Cuándo se guardó la copia mostrada. */
    val guardadoMs: Long? = null,
    val error: String? = null,
)
