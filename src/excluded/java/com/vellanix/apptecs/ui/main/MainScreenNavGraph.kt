/*
 * Builds the shell's navigation graph as a function value: an instance can be passed wherever a
 * NavGraphBuilder lambda is expected, and invoke registers one composable destination per route
 * string. Each destination forwards only the constructor values its screen needs, while nav is
 * shared by perfil, herr, the map routes and the mi_ and mis_ routes. Routes are plain strings, so
 * every navigate call must use exactly these names and argument patterns.
 */
package com.vellanix.apptecs.ui.main

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * Grafo de navegación interno de la shell principal.
 *
 * Recibe de [MainScreen] el estado (conMapa, nuevo, nav) y los callbacks de cada
 * pantalla. Las rutas del mapa de red solo se registran cuando conMapa es true.
 */
internal class MainScreenNavGraph(
    private val conMapa: Boolean,
    private val onOpenDetalle: (Int) -> Unit,
    private val onOpenTrabajoYRuta: (Int) -> Unit,
    private val onOpenNotifs: () -> Unit,
    private val onOpenIncidencia: (Int) -> Unit,
    private val onOpenListaIncidencias: () -> Unit,
    private val onOpenWifi: () -> Unit,
    private val onOpenAntena: () -> Unit,
    private val onOpenRadarDetalle: (Int) -> Unit,
    private val onLogout: () -> Unit,
    private val onOpenBonos: () -> Unit,
    private val onOpenHerramientas: () -> Unit,
    private val onOpenVehiculo: () -> Unit,
    private val nuevo: State<Boolean>,
    private val nav: NavHostController,
    private val onOpenSenal: (Int?, Int?) -> Unit,
    private val onOpenAntenaTrabajo: (Int, Int?) -> Unit
) : (NavGraphBuilder) -> Unit {

    /**
     * with(builder) makes the builder the receiver, so composable and navArgument resolve against
     * it; calling invoke on another builder registers the same routes there.
     */
    override fun invoke(builder: NavGraphBuilder) = with(builder) {
        composable("inicio") { InicioContent(onOpenDetalle = onOpenDetalle, onOpenTrabajoYRuta = onOpenTrabajoYRuta, onOpenNotifs = onOpenNotifs, onOpenIncidencia = onOpenIncidencia, onOpenListaIncidencias = onOpenListaIncidencias) }
        composable("diag") { DiagContent(onOpenWifi = onOpenWifi, onOpenAntena = onOpenAntena) }
        composable("prestamos") { PrestamosContent() }
        composable("radar") { RadarContent(onOpenRadarDetalle = onOpenRadarDetalle) }
        // Passing the State object rather than its value leaves the read to PerfilContent.
        composable(
            "perfil") { PerfilContent(
                onLogout = onLogout,
                onOpenBonos = onOpenBonos,
                onOpenHerramientas = onOpenHerramientas,
                onOpenVehiculo = onOpenVehiculo,
                nuevo = nuevo,
                nav = nav
            )
        }
        composable(
            "herr"
        ) { HerrContent(onOpenSenal = onOpenSenal, onOpenWifi = onOpenWifi, onOpenAntenaTrabajo = onOpenAntenaTrabajo, nav = nav) }
        // conMapa is a constructor val, so changing it needs a new instance; navigating to an
        // unregistered route makes NavController throw.
        if (conMapa) {
            composable("mapared") { MapaRedContent(nav = nav) }
        }
        if (conMapa) {
            // id is a required Int path segment and nombre an optional query: "mapared_racks/12"
            // yields id 12 with the default nombre, "mapared_racks/12?nombre=A" yields "A".
            composable(
                route = "mapared_racks/{id}?nombre={nombre}",
                arguments = listOf(
                    navArgument("id") { type = NavType.IntType },
                    navArgument("nombre") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) { Mapared_racksContent(nav = nav) }
        }
        if (conMapa) {
            // Both segments are required and sec has no default, so "mapared_caja/5" does not
            // match while "mapared_caja/5/A" gives id 5, sec "A".
            composable(
                route = "mapared_caja/{id}/{sec}",
                arguments = listOf(
                    navArgument("id") { type = NavType.IntType },
                    navArgument("sec") { type = NavType.StringType }
                )
            ) { Mapared_cajaContent(nav = nav) }
        }
        // These three routes are registered whether or not conMapa is set.
        composable("mi_caja") { MiCajaContent(nav = nav) }
        composable("mi_telefono") { MiTelefonoContent(nav = nav) }
        composable("mis_equipos") { MisEquiposContent(nav = nav) }
    }
}
