package com.vellanix.apptecs.ui.main

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.vellanix.apptecs.ui.mapared.MapaRedScreen
import com.vellanix.apptecs.ui.mapared.sitio.SitioRacksScreen

/** Pestaña `mapared`: el mapa de red abre la caja (`mapared_caja/{id}/{sec}`) o los racks de un sitio. */
@Composable
internal fun MapaRedContent(nav: NavHostController) {
    MapaRedScreen(
        onAbrirCaja = { id, sec -> nav.navigate("mapared_caja/$id/$sec") },
        onAbrirRacks = { id, nombre -> nav.navigate("mapared_racks/$id?nombre=${Uri.encode(nombre)}") },
    )
}

/** `mapared_racks/{id}?nombre=`: los racks del sitio. */
@Composable
internal fun Mapared_racksContent(nav: NavHostController) {
    val args = nav.currentBackStackEntry?.arguments
    SitioRacksScreen(id = args?.getInt("id") ?: -1, nombre = args?.getString("nombre").orEmpty(), onBack = { nav.popBackStack() })
}
