package com.vellanix.apptecs.ui.navigation

import java.net.URLEncoder

/** Rutas de navegación. */
object Routes {
    const val SPLASH = "splash"
    /**
     * login() always emits "login?msg=", even with no message, so the query key is present.
     */
    const val LOGIN = "login?msg={msg}"
    const val MAIN = "main"
    /**
     * tab and ruta are optional query args. detalle() and trabajo() leave them out at their
     * defaults.
     */
    const val DETALLE = "detalle/{idReporte}?tab={tab}"
    const val TRABAJO = "trabajo/{idReporte}?ruta={ruta}"
    const val SENAL = "senal/{idServicio}/{idReporte}"
    const val ANTENA = "antena/{idServicio}/{idReporte}"
    const val BONOS = "bonos"
    const val HISTORICO = "historico/{idReporte}"
    const val RECOVER = "recover"
    /**
     * Build with monitor() so the MAC is URL-encoded into one segment.
     */
    const val MONITOR = "monitor/{mac}/{idServicio}"
    const val VEHICULO = "vehiculo"
    const val FIRMAR = "firmar/{idReporte}"
    const val HERRAMIENTAS = "herramientas"
    const val PENDING = "pending"
    const val WIFI = "wifi"
    const val INCIDENCIAS = "incidencias"
    const val INCIDENCIA = "incidencia/{idIncidencia}"
    const val RADAR_DETALLE = "radar/{idServicio}"
    const val ACTAS_HERRAMIENTA = "actas_herramienta"
    const val NOTIFS = "notifs"

    /**
     * Defaults of 0 keep both path segments filled, as SENAL requires them.
     */
    fun senal(idServicio: Int = 0, idReporte: Int = 0) = "senal/$idServicio/$idReporte"

    fun antena(idServicio: Int = 0, idReporte: Int = 0) = "antena/$idServicio/$idReporte"

    /** Con `tab == 0` la ruta va sin `?tab=`. */
    fun detalle(id: Int, tab: Int = 0) = if (tab == 0) "detalle/$id" else "detalle/$id?tab=$tab"

    /** [iniciarRuta] agrega `?ruta=true` a la ruta. */
    fun trabajo(id: Int, iniciarRuta: Boolean = false) =
        if (iniciarRuta) "trabajo/$id?ruta=true" else "trabajo/$id"

    fun historico(id: Int) = "historico/$id"

    fun firmar(id: Int) = "firmar/$id"

    fun incidencia(id: Int) = "incidencia/$id"

    fun radarDetalle(id: Int) = "radar/$id"

    /** [msg] opcional: si viene y no está en blanco, va escapado en la ruta. */
    fun login(msg: String? = null) =
        if (msg.isNullOrBlank()) "login?msg=" else "login?msg=" + URLEncoder.encode(msg, "UTF-8").replace("+", "%20")

    /** [mac] escapado: las MAC traen `:` y no deben partir la ruta. */
    fun monitor(mac: String, idServicio: Int) =
        "monitor/" + URLEncoder.encode(mac, "UTF-8") + "/$idServicio"
}
