package com.vellanix.apptecs.ui.main

import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.ui.herramientas.HerrContent
import com.vellanix.apptecs.ui.main.tabs.DiagContent
import com.vellanix.apptecs.ui.main.tabs.InicioContent
import com.vellanix.apptecs.ui.main.tabs.PerfilContent
import com.vellanix.apptecs.ui.main.tabs.PrestamosContent

/**
 * Grafo de navegación interno de [MainScreen], con las rutas de `MainScreenNavGraph`. Solo se
 * registran las pestañas cuya pantalla existe; las demás (radar y mapared) se agregan con
 * sus pantallas. Las del mapa de red solo con [mapaRedActivo].
 */
@Suppress("UNUSED_PARAMETER")
fun NavGraphBuilder.navGraph(
    mapaRedActivo: Boolean,
    onOpenDetalle: (Int) -> Unit,
    onOpenTrabajoYRuta: (Int) -> Unit,
    onOpenNotifs: () -> Unit,
    onOpenIncidencia: (Int) -> Unit,
    onOpenListaIncidencias: () -> Unit,
    onOpenWifi: () -> Unit,
    onOpenAntena: () -> Unit,
    onOpenRadarDetalle: (Int) -> Unit,
    onLogout: () -> Unit,
    onOpenBonos: () -> Unit,
    onOpenHerramientas: () -> Unit,
    onOpenVehiculo: () -> Unit,
    etapa1ViaFlag: Boolean,
    navController: NavHostController,
    onOpenSenal: (Int, Int) -> Unit,
    onOpenAntenaTrabajo: (Int, Int) -> Unit,
) {
    composable("inicio") {
        InicioContent(
            onOpenDetalle = onOpenDetalle,
            onOpenTrabajoYRuta = onOpenTrabajoYRuta,
            onOpenNotifs = onOpenNotifs,
            onOpenIncidencia = onOpenIncidencia,
            onOpenListaIncidencias = onOpenListaIncidencias
        )
    }
    // El flag se lee al mostrar la pantalla, como en Inicio: el destino puede haberse armado antes
    // de que llegara el valor del servidor.
    composable("diag") {
        val nuevo by Etapa1Flag.estado(LocalContext.current).collectAsStateWithLifecycle()
        if (nuevo) DiagContent(onOpenWifi = onOpenWifi, onOpenAntena = onOpenAntena) else MainScreenDiagRoute(onOpenWifi, onOpenAntena)(this, it)
    }
    composable("herr") {
        HerrContent(onOpenSenal = onOpenSenal, onOpenWifi = onOpenWifi, onOpenAntenaTrabajo = onOpenAntenaTrabajo, nav = navController)
    }
    composable("prestamos") { PrestamosContent() }
    composable("perfil") {
        PerfilContent(
            onLogout = onLogout,
            onOpenBonos = onOpenBonos,
            onOpenHerramientas = onOpenHerramientas,
            onOpenVehiculo = onOpenVehiculo,
            nav = navController
        )
    }
    composable("mi_caja") { MainScreenMiCajaRoute(navController)(this, it) }
    composable("mi_telefono") { MainScreenMiTelefonoRoute(navController)(this, it) }
    composable("mis_equipos") { MainScreenMisEquiposRoute(navController)(this, it) }
    composable("radar") { MainScreenRadarRoute(onOpenRadarDetalle)(this, it) }
    if (mapaRedActivo) composable("mapared") { MapaRedContent(nav = navController) }
    if (mapaRedActivo) composable("mapared_caja/{id}/{sec}", listOf(navArgument("id") { type = NavType.IntType }, navArgument("sec") { type = NavType.StringType })) { MainScreenCajaRoute(navController)(this, it) }
    if (mapaRedActivo) composable("mapared_racks/{id}?nombre={nombre}", listOf(navArgument("id") { type = NavType.IntType }, navArgument("nombre") { type = NavType.StringType; defaultValue = "" })) { Mapared_racksContent(nav = navController) }
}
