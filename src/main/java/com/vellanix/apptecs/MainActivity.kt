/*
 * Hosts the whole Compose UI in a single activity: a navigation graph that starts at the splash
 * screen, plus an update notice. The route carried by a tapped notification travels from the
 * launch intent or a new intent into a shared MutableState. An effect in the graph then navigates
 * to that route once a session screen is showing. Session expiry events clear the token, close the
 * websocket and reset the stack to login. Each destination reads its typed arguments from its back
 * stack entry and maps screen callbacks to navigate or popBackStack calls.
 */
package com.vellanix.apptecs

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.vellanix.apptecs.data.auth.SessionEvents
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.repo.CacheRepository
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.notif.AppNotifier
import com.vellanix.apptecs.notif.FcmRegistrar
import com.vellanix.apptecs.ui.bonos.MisBonosScreen
import com.vellanix.apptecs.notif.WebSocketClient
import com.vellanix.apptecs.ui.detalle.DetalleScreen
import com.vellanix.apptecs.ui.firma.FirmarReporteScreen
import com.vellanix.apptecs.ui.historico.HistoricoScreen
import com.vellanix.apptecs.ui.incidencias.IncidenciaDetalleScreen
import com.vellanix.apptecs.ui.incidencias.IncidenciasScreen
import com.vellanix.apptecs.ui.login.LoginScreen
import com.vellanix.apptecs.ui.main.MainScreen
import com.vellanix.apptecs.ui.monitor.MonitorScreen
import com.vellanix.apptecs.ui.monitor.SenalEquipoScreen
import com.vellanix.apptecs.ui.antena.AntenaScreen
import com.vellanix.apptecs.ui.navigation.Routes
import com.vellanix.apptecs.ui.notif.NotificacionesScreen
import com.vellanix.apptecs.ui.pending.PendingNuevoScreen
import com.vellanix.apptecs.ui.radar.RadarDetalleScreen
import com.vellanix.apptecs.ui.recover.RecoverScreen
import com.vellanix.apptecs.ui.recursos.MiVehiculoScreen
import com.vellanix.apptecs.ui.recursos.MisActasScreen
import com.vellanix.apptecs.ui.recursos.MisHerramientasScreen
import com.vellanix.apptecs.ui.splash.SplashScreen
import com.vellanix.apptecs.ui.trabajo.TrabajoScreen
import com.vellanix.apptecs.ui.update.AvisoActualizacion
import com.vellanix.apptecs.ui.wifi.WifiCasaScreen

/**
 * Keeps the pending notification route as Compose state, so that writing it from either intent
 * path makes the graph's effect run again.
 */
class MainActivity : ComponentActivity() {
    /** Ruta que pide abrir una notificación tocada ([AppNotifier.EXTRA_RUTA]). */
    private val rutaNotificacion = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A normal launch carries no extra, so the value is null and nothing is navigated.
        rutaNotificacion.value = intent.getStringExtra(AppNotifier.EXTRA_RUTA)
        setContent {
            MaterialTheme {
                AppNavHost(rutaNotificacion)
                // Composed next to the nav host inside the theme, so the update notice is present
                // whatever destination is showing.
                AvisoActualizacion()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A tap that arrives while the activity already exists comes through here instead of
        // onCreate; replacing the state value re-keys the navigation effect.
        rutaNotificacion.value = intent.getStringExtra(AppNotifier.EXTRA_RUTA)
    }
}

/** Grafo de nivel superior: arranca en SPLASH. */
@Composable
private fun AppNavHost(rutaNotificacion: MutableState<String?>) {
    // Remembered, so the same controller and back stack survive recomposition.
    val nav = rememberNavController()
    val context = LocalContext.current
    // Navigation callbacks launch work in this scope, which lives as long as this composable stays
    // in the composition.
    val scope = rememberCoroutineScope()

    // Una notificación tocada abre su pantalla una vez que hay sesión (pasado el splash y el login).
    val actual = nav.currentBackStackEntryAsState().value?.destination?.route
    // Keyed on both values, so a route stored during splash or login is not lost: the effect runs
    // again each time the destination changes, until a session screen is current.
    LaunchedEffect(rutaNotificacion.value, actual) {
        val ruta = rutaNotificacion.value
        // A null current route means the graph has no destination yet. Splash, login and recover
        // are excluded because they come before a session exists.
        if (ruta != null && actual != null && actual !in listOf(Routes.SPLASH, Routes.LOGIN, Routes.RECOVER)) {
            // Cleared before navigating, so later destination changes find null and the route is
            // opened only once.
            rutaNotificacion.value = null
            nav.navigate(ruta)
        }
    }

    // 401 de sesión revocada o expirada: se cierra la sesión y se vuelve al login con el motivo.
    LaunchedEffect(Unit) {
        // Collection and the navigation inside it run on the main dispatcher.
        withContext(Dispatchers.Main) {
            // This collection does not end on its own, so with the Unit key it stays active for as
            // long as AppNavHost is composed. Each event goes through all three steps.
            SessionEvents.events.collect { e ->
                TokenStore(context).clear()
                WebSocketClient.cerrar()
                // Popping to 0 removes every earlier entry, so Back from the login screen cannot
                // return to a screen of the ended session.
                nav.navigate(Routes.login(e.mensaje)) { popUpTo(0) }
            }
        }
    }

    // Every launch, including one from a notification, first goes through SPLASH.
    NavHost(navController = nav, startDestination = Routes.SPLASH) {
        composable(Routes.SPLASH) {
            // Cache pruning runs in both cases. The session tasks are launched only when haySesion
            // is true.
            SplashScreen(onListo = { haySesion ->
                // Limpieza local al arrancar: la caché de más de 7 días.
                scope.launch(Dispatchers.IO) { CacheRepository(context).pruneOldCaches() }
                if (haySesion) scope.launch {
                    // Flags de UI del servidor (y el cierre pendiente de la caja negra), registro push y
                    // eventos en tiempo real.
                    Etapa1Flag.refrescar(context)
                    // Called one after another in the same coroutine, after the flags refresh and
                    // before the websocket starts.
                    FcmRegistrar.ensureRegistered(context)
                    WebSocketClient.iniciar(context)
                }
                nav.navigate(if (haySesion) Routes.MAIN else Routes.login()) {
                    // Removing SPLASH itself as well (inclusive) means Back from MAIN or login
                    // leaves the app instead of showing the splash again.
                    popUpTo(Routes.SPLASH) { inclusive = true }
                }
            })
        }
        // msg is optional and defaults to an empty string. Routes.login() without a message
        // therefore opens the plain form, while session events pass their reason.
        composable(
            Routes.LOGIN,
            arguments = listOf(navArgument("msg") { type = NavType.StringType; defaultValue = "" })
        ) { entry ->
            LoginScreen(
                msg = entry.arguments?.getString("msg").orEmpty(),
                onLoggedIn = {
                    // Flags de UI de la sesión que empieza y eventos en tiempo real.
                    scope.launch { Etapa1Flag.refrescar(context); WebSocketClient.iniciar(context) }
                    nav.navigate(Routes.MAIN) { popUpTo(0) }
                },
                onRecover = { nav.navigate(Routes.RECOVER) }
            )
        }
        // Leaving recovery simply pops back to the screen below, normally login.
        composable(Routes.RECOVER) {
            RecoverScreen(onSalir = { nav.popBackStack() })
        }
        // Callbacks with one argument pass an id straight into a Routes builder. The two-argument
        // ones pass the service and report ids, in that order.
        composable(Routes.MAIN) {
            MainScreen(
                // El perfil llama al salir desde su corrutina (tras LogoutHelper.clearAll); navegar
                // va en el hilo principal.
                onLogout = { scope.launch(Dispatchers.Main) { nav.navigate(Routes.login()) { popUpTo(0) } } },
                onOpenDetalle = { nav.navigate(Routes.detalle(it)) },
                onOpenTrabajoYRuta = { nav.navigate(Routes.trabajo(it, true)) },
                onOpenNotifs = { nav.navigate(Routes.NOTIFS) },
                onOpenPending = { nav.navigate(Routes.PENDING) },
                onOpenVehiculo = { nav.navigate(Routes.VEHICULO) },
                onOpenHerramientas = { nav.navigate(Routes.HERRAMIENTAS) },
                onOpenBonos = { nav.navigate(Routes.BONOS) },
                onOpenWifi = { nav.navigate(Routes.WIFI) },
                onOpenAntena = { nav.navigate(Routes.antena()) },
                onOpenIncidencia = { nav.navigate(Routes.incidencia(it)) },
                onOpenListaIncidencias = { nav.navigate(Routes.INCIDENCIAS) },
                onOpenRadarDetalle = { nav.navigate(Routes.radarDetalle(it)) },
                onOpenSenal = { s, r -> nav.navigate(Routes.senal(s, r)) },
                onOpenAntenaTrabajo = { s, r -> nav.navigate(Routes.antena(s, r)) },
            )
        }
        // idReporte is a required Int. tab falls back to 0 when the route omits it, and so does
        // the reading below when the bundle is missing.
        composable(
            Routes.DETALLE,
            arguments = listOf(
                navArgument("idReporte") { type = NavType.IntType },
                navArgument("tab") { type = NavType.IntType; defaultValue = 0 },
            )
        ) { entry ->
            DetalleScreen(
                tab = entry.arguments?.getInt("tab") ?: 0,
                onBack = { nav.popBackStack() },
                onOpenAntena = { s, r -> nav.navigate(Routes.antena(s, r)) },
                onOpenMonitor = { mac, s -> nav.navigate(Routes.monitor(mac, s)) },
                onOpenFirma = { nav.navigate(Routes.firmar(it)) },
                onOpenHistorico = { nav.navigate(Routes.historico(it)) },
            )
        }
        // The `== true` comparison turns a missing bundle or argument into false, matching the
        // declared default.
        composable(
            Routes.TRABAJO,
            arguments = listOf(
                navArgument("idReporte") { type = NavType.IntType },
                navArgument("ruta") { type = NavType.BoolType; defaultValue = false },
            )
        ) { entry ->
            TrabajoScreen(
                ruta = entry.arguments?.getBoolean("ruta") == true,
                onBack = { nav.popBackStack() },
                onOpenDetalle = { id, tab -> nav.navigate(Routes.detalle(id, tab)) },
                onOpenFirma = { nav.navigate(Routes.firmar(it)) },
            )
        }
        // idReporte is read as an Int from the entry's arguments and handed to the screen
        // positionally.
        composable(
            Routes.FIRMAR,
            arguments = listOf(navArgument("idReporte") { type = NavType.IntType })
        ) { entry ->
            FirmarReporteScreen(entry.arguments!!.getInt("idReporte"), onBack = { nav.popBackStack() })
        }
        // Same argument handling as the signing destination: one Int idReporte read from the
        // entry.
        composable(
            Routes.HISTORICO,
            arguments = listOf(navArgument("idReporte") { type = NavType.IntType })
        ) { entry ->
            HistoricoScreen(entry.arguments!!.getInt("idReporte"), onBack = { nav.popBackStack() })
        }
        // The list opens a single incident by id through the same route builder that MAIN uses.
        composable(Routes.INCIDENCIAS) {
            IncidenciasScreen(
                onBack = { nav.popBackStack() },
                onOpenIncidencia = { nav.navigate(Routes.incidencia(it)) },
            )
        }
        // A missing bundle yields id 0 rather than null.
        composable(
            Routes.INCIDENCIA,
            arguments = listOf(navArgument("idIncidencia") { type = NavType.IntType })
        ) { entry ->
            IncidenciaDetalleScreen(entry.arguments?.getInt("idIncidencia") ?: 0, onBack = { nav.popBackStack() })
        }
        // Notifications and pending items are leaf screens whose only callback pops back.
        composable(Routes.NOTIFS) {
            NotificacionesScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.PENDING) {
            PendingNuevoScreen(onBack = { nav.popBackStack() })
        }
        // No arguments are declared for this route, so idServicio arrives as a String and is
        // parsed here; a missing or non-numeric value becomes 0.
        composable(Routes.RADAR_DETALLE) { entry ->
            RadarDetalleScreen(
                entry.arguments?.getString("idServicio")?.toIntOrNull() ?: 0,
                onBack = { nav.popBackStack() },
                onOpenReporte = { nav.navigate(Routes.detalle(it)) },
            )
        }
        // A tapped bonus opens the report detail with the default tab.
        composable(Routes.BONOS) {
            MisBonosScreen(onBack = { nav.popBackStack() }, onOpenReporte = { nav.navigate(Routes.detalle(it)) })
        }
        composable(Routes.VEHICULO) {
            MiVehiculoScreen(onBack = { nav.popBackStack() })
        }
        // The tool screen leads to the tool records screen, which is also reachable only from
        // here.
        composable(Routes.HERRAMIENTAS) {
            MisHerramientasScreen(
                onBack = { nav.popBackStack() },
                onOpenActas = { nav.navigate(Routes.ACTAS_HERRAMIENTA) },
            )
        }
        composable(Routes.ACTAS_HERRAMIENTA) {
            MisActasScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.WIFI) {
            WifiCasaScreen(onBack = { nav.popBackStack() })
        }
        // Both ids are declared Int and read positionally: service first, report second.
        composable(
            Routes.SENAL,
            arguments = listOf(
                navArgument("idServicio") { type = NavType.IntType },
                navArgument("idReporte") { type = NavType.IntType },
            )
        ) { entry ->
            SenalEquipoScreen(
                entry.arguments!!.getInt("idServicio"),
                entry.arguments!!.getInt("idReporte"),
                onBack = { nav.popBackStack() },
                onOpenMonitor = { mac, s -> nav.navigate(Routes.monitor(mac, s)) },
            )
        }
        // Both ids are typed Int for the route pattern. The screen itself is given only the back
        // callback.
        composable(
            Routes.ANTENA,
            arguments = listOf(
                navArgument("idServicio") { type = NavType.IntType },
                navArgument("idReporte") { type = NavType.IntType },
            )
        ) {
            AntenaScreen(onBack = { nav.popBackStack() })
        }
        // mac is a String argument read with orEmpty, so a missing value becomes an empty string;
        // idServicio is an Int.
        composable(
            Routes.MONITOR,
            arguments = listOf(
                navArgument("mac") { type = NavType.StringType },
                navArgument("idServicio") { type = NavType.IntType },
            )
        ) { entry ->
            MonitorScreen(
                entry.arguments?.getString("mac").orEmpty(),
                entry.arguments!!.getInt("idServicio"),
                onBack = { nav.popBackStack() },
            )
        }
    }
}
