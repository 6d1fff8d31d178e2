/*
 * Hosts the bottom-tab shell of the app. Two feature flags pick one of three tab lists, and the
 * screen reports to UpdateEstado whether Inicio is both on screen and focused. On first
 * composition it schedules sync, starts a background identity check and asks for any missing
 * runtime permissions. Tab taps drive an inner NavController whose graph comes from navGraph,
 * which gets the same flags and every callback passed in, and pestanaPadre maps the current route
 * to the tab that is highlighted.
 */
package com.vellanix.apptecs.ui.main

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Handyman
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.data.repo.MapaRedFlag
import com.vellanix.apptecs.data.sync.SyncScheduler
import com.vellanix.apptecs.data.update.UpdateEstado
import com.vellanix.apptecs.ui.components.PendingBanner
import kotlinx.coroutines.launch

/**
 * Used when the etapa 1 flag is on but the mapa de red flag is off; there are no Diag or Préstamos
 * tabs here.
 */
private val tabsNuevo = listOf(
    TabItem("inicio", "Inicio", Icons.Filled.Home),
    TabItem("radar", "Radar", Icons.Filled.Radar),
    TabItem("herr", "Herramientas", Icons.Filled.Handyman),
    TabItem("perfil", "Perfil", Icons.Filled.Person)
)
/** Pestañas con etapa 1 y mapa de red activos. */
private val tabsConMapa = listOf(
    TabItem("inicio", "Inicio", Icons.Filled.Home),
    TabItem("radar", "Radar", Icons.Filled.Radar),
    TabItem("herr", "Herramientas", Icons.Filled.Handyman),
    TabItem("mapared", "Mapa de red", Icons.Filled.Map),
    TabItem("perfil", "Perfil", Icons.Filled.Person)
)
/**
 * Default tab set, used whenever the etapa 1 flag is off, whatever the mapa de red flag says.
 */
private val tabs = listOf(
    TabItem("inicio", "Inicio", Icons.Filled.Home),
    TabItem("diag", "Diag", Icons.Filled.Build),
    TabItem("prestamos", "Préstamos", Icons.Filled.Inventory),
    TabItem("radar", "Radar", Icons.Filled.Radar),
    TabItem("perfil", "Perfil", Icons.Filled.Person)
)

/**
 * Pestaña de la barra inferior a la que pertenece el destino actual. Las pantallas
 * secundarias se muestran con su pestaña padre seleccionada.
 */
internal fun pestanaPadre(route: String?): String? = when {
    // Branches are checked top to bottom, so null returns first. "mi_telefono" gives "perfil", any
    // route that starts with "mapared_caja" gives "mapared", and an unlisted route such as "radar"
    // comes back unchanged.
    route == null -> null
    route == "diag" -> "herr"
    route == "mi_caja" || route == "mi_telefono" || route == "mis_equipos" -> "perfil"
    route?.startsWith("mapared_caja") == true -> "mapared"
    else -> route
}

/**
 * Most callbacks default to no-ops, so a caller that wires only some of them gets taps that do
 * nothing for the rest.
 */
@Composable
fun MainScreen(
    onLogout: () -> Unit,
    onOpenDetalle: (Int) -> Unit,
    onOpenTrabajoYRuta: (Int) -> Unit = {},
    onOpenNotifs: () -> Unit = {},
    onOpenPending: () -> Unit = {},
    onOpenVehiculo: () -> Unit = {},
    onOpenHerramientas: () -> Unit = {},
    onOpenBonos: () -> Unit = {},
    onOpenWifi: () -> Unit = {},
    onOpenAntena: () -> Unit = {},
    onOpenIncidencia: (Int) -> Unit = {},
    onOpenListaIncidencias: () -> Unit = {},
    onOpenRadarDetalle: (Int) -> Unit = {},
    onOpenSenal: (Int, Int) -> Unit = { _, _ -> },
    onOpenAntenaTrabajo: (Int, Int) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is the NavDestination, not a string; its route is read below for the Inicio check and
    // for tab selection.
    val currentRoute = navBackStackEntry?.destination
    // En Inicio = ruta Inicio + ventana con foco.
    val ventanaConFoco = LocalWindowInfo.current.isWindowFocused
    // Inicio with the window unfocused (for example behind a dialog or another window) counts as
    // not in Inicio.
    val enInicio = currentRoute?.route == "inicio" && ventanaConFoco
    // SideEffect runs after each successful recomposition, so the shared flag always holds the
    // latest value. The DisposableEffect clears it when MainScreen leaves composition, so a stale
    // true never outlives the screen.
    SideEffect { UpdateEstado.enInicio = enInicio }
    DisposableEffect(Unit) { onDispose { UpdateEstado.enInicio = false } }
    // Flag etapa 1: decide qué pestañas se muestran.
    // Mapa de red solo aplica si la etapa 1 también está activa.
    val etapa1ViaFlag by Etapa1Flag.estado(context).collectAsStateWithLifecycle()
    val mapaRedVia by MapaRedFlag.estado(context).collectAsStateWithLifecycle()
    // Both flags must be on. Etapa 1 off with mapa de red on gives the default tabs, and etapa 1
    // on with mapa de red off gives tabsNuevo.
    val mapaRedActivo = etapa1ViaFlag && mapaRedVia
    val tabsActivos = when {
        mapaRedActivo -> tabsConMapa
        etapa1ViaFlag -> tabsNuevo
        else -> tabs
    }

    // Permisos de runtime (ubicación; notificaciones en API 33+), pedidos al entrar si falta alguno.
    val permisoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {}
    // Keyed on Unit, so this runs once each time MainScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Programa la sincronización de pendientes.
        SyncScheduler.scheduleNow(context)
        // Comprobación de identidad en segundo plano al abrir la app.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            // The check runs in its own IO scope, so it is not cancelled when this effect's scope
            // is. runCatching discards any exception it throws.
            runCatching { com.vellanix.apptecs.data.repo.AuthRepository(context).verificarIdentidadAhora() }
        }
        // pedir is true if location is missing, or, on API 33 and later, if notifications are not
        // granted.
        val pedir = (!LocationOneShot.hasPermission(context)) ||
            (android.os.Build.VERSION.SDK_INT >= 33 &&
                context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) !=
                android.content.pm.PackageManager.PERMISSION_GRANTED)
        if (pedir) {
            // Both location permissions are always requested together, even when only the
            // notification permission was missing.
            val lista = mutableListOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (android.os.Build.VERSION.SDK_INT >= 33) lista += android.Manifest.permission.POST_NOTIFICATIONS
            // The result callback is empty, so the answers are not acted on here; the check simply
            // repeats the next time the screen enters composition.
            permisoLauncher.launch(lista.toTypedArray())
        }
    }

    Scaffold(
        // Banner global de pendientes, visible en cualquier pestaña.
        topBar = { PendingBanner(onOpenPending) },
        bottomBar = {
            NavigationBar {
                // Each tab compares its route against the parent tab of the current destination,
                // so secondary screens keep their parent tab highlighted.
                tabsActivos.forEach { tab ->
                    val seleccionado = pestanaPadre(currentRoute?.route) == tab.route
                    NavigationBarItem(
                        selected = seleccionado,
                        onClick = {
                            // Una pestaña cuya pantalla aún no está en el grafo no navega.
                            if (navController.graph.findNode(tab.route) == null) return@NavigationBarItem
                            navController.navigate(tab.route) {
                                // saveState guarda el estado de la pestaña que se abandona
                                // para restaurarlo al volver a ella.
                                popUpTo(navController.graph.startDestinationId) { saveState = true }
                                // Tapping the tab already on top does not stack a second copy of
                                // its destination.
                                launchSingleTop = true
                                // Brings back the stack saved by saveState when the user left this
                                // tab earlier.
                                restoreState = true
                                // For Inicio, this second popUpTo replaces the earlier one in the
                                // builder. inclusive pops the old Inicio entry itself, and
                                // saveState = false discards its state.
                                if (tab.route == "inicio") {
                                    // Al tocar Inicio se vuelve a una pila limpia.
                                    popUpTo("inicio") { inclusive = true; saveState = false }
                                    restoreState = false // Inicio nuevo: no se restaura lo guardado al ir a otra pestaña.
                                }
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label) },
                        colors = com.vellanix.apptecs.ui.components.navBarItemColors()
                    )
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "inicio",
            modifier = Modifier.fillMaxSize().padding(innerPadding)
        ) {
            // navGraph gets mapaRedActivo and etapa1ViaFlag so the registered destinations match
            // the visible tabs. A tab whose route is not registered is ignored by the findNode
            // check in onClick.
            navGraph(
                mapaRedActivo = mapaRedActivo,
                onOpenDetalle = onOpenDetalle,
                onOpenTrabajoYRuta = onOpenTrabajoYRuta,
                onOpenNotifs = onOpenNotifs,
                onOpenIncidencia = onOpenIncidencia,
                onOpenListaIncidencias = onOpenListaIncidencias,
                onOpenWifi = onOpenWifi,
                onOpenAntena = onOpenAntena,
                onOpenRadarDetalle = onOpenRadarDetalle,
                onLogout = onLogout,
                onOpenBonos = onOpenBonos,
                onOpenHerramientas = onOpenHerramientas,
                onOpenVehiculo = onOpenVehiculo,
                etapa1ViaFlag = etapa1ViaFlag,
                navController = navController,
                onOpenSenal = onOpenSenal,
                onOpenAntenaTrabajo = onOpenAntenaTrabajo,
            )
        }
    }
}
