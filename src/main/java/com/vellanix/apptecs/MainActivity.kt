package com.vellanix.apptecs

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.vellanix.apptecs.data.auth.SessionEvents
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.notif.FcmRegistrar
import com.vellanix.apptecs.ui.login.LoginScreen
import com.vellanix.apptecs.ui.main.MainScreen
import com.vellanix.apptecs.ui.navigation.Routes
import com.vellanix.apptecs.ui.notif.NotificacionesScreen
import com.vellanix.apptecs.ui.recover.RecoverScreen
import com.vellanix.apptecs.ui.splash.SplashScreen
import com.vellanix.apptecs.ui.update.AvisoActualizacion

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                AppNavHost()
                AvisoActualizacion()
            }
        }
    }
}

/** Grafo de nivel superior: arranca en SPLASH. */
@Composable
private fun AppNavHost() {
    val nav = rememberNavController()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // 401 de sesión revocada o expirada: se cierra la sesión y se vuelve al login con el motivo.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Main) {
            SessionEvents.events.collect { e ->
                TokenStore(context).clear()
                nav.navigate(Routes.login(e.mensaje)) { popUpTo(0) }
            }
        }
    }

    NavHost(navController = nav, startDestination = Routes.SPLASH) {
        composable(Routes.SPLASH) {
            SplashScreen(onListo = { haySesion ->
                if (haySesion) scope.launch {
                    // Flags de UI del servidor (y el cierre pendiente de la caja negra), y registro push.
                    Etapa1Flag.refrescar(context)
                    FcmRegistrar.ensureRegistered(context)
                }
                nav.navigate(if (haySesion) Routes.MAIN else Routes.login()) {
                    popUpTo(Routes.SPLASH) { inclusive = true }
                }
            })
        }
        composable(
            Routes.LOGIN,
            arguments = listOf(navArgument("msg") { type = NavType.StringType; defaultValue = "" })
        ) { entry ->
            LoginScreen(
                msg = entry.arguments?.getString("msg").orEmpty(),
                onLoggedIn = {
                    // Flags de UI de la sesión que empieza.
                    scope.launch { Etapa1Flag.refrescar(context) }
                    nav.navigate(Routes.MAIN) { popUpTo(0) }
                },
                onRecover = { nav.navigate(Routes.RECOVER) }
            )
        }
        composable(Routes.RECOVER) {
            RecoverScreen(onSalir = { nav.popBackStack() })
        }
        composable(Routes.MAIN) {
            MainScreen(
                // El perfil llama al salir desde su corrutina (tras LogoutHelper.clearAll); navegar
                // va en el hilo principal.
                onLogout = { scope.launch(Dispatchers.Main) { nav.navigate(Routes.login()) { popUpTo(0) } } },
                onOpenDetalle = { nav.abrir(Routes.detalle(it)) },
                onOpenTrabajoYRuta = { nav.abrir(Routes.trabajo(it, true)) },
                onOpenNotifs = { nav.abrir(Routes.NOTIFS) },
                onOpenPending = { nav.abrir(Routes.PENDING) },
                onOpenVehiculo = { nav.abrir(Routes.VEHICULO) },
                onOpenHerramientas = { nav.abrir(Routes.HERRAMIENTAS) },
                onOpenBonos = { nav.abrir(Routes.BONOS) },
                onOpenWifi = { nav.abrir(Routes.WIFI) },
                onOpenAntena = { nav.abrir(Routes.antena()) },
                onOpenIncidencia = { nav.abrir(Routes.incidencia(it)) },
                onOpenListaIncidencias = { nav.abrir(Routes.INCIDENCIAS) },
                onOpenRadarDetalle = { nav.abrir(Routes.radarDetalle(it)) },
                onOpenSenal = { s, r -> nav.abrir(Routes.senal(s, r)) },
                onOpenAntenaTrabajo = { s, r -> nav.abrir(Routes.antena(s, r)) },
            )
        }
        composable(Routes.NOTIFS) {
            NotificacionesScreen(onBack = { nav.popBackStack() })
        }
    }
}

/** Navega a [ruta]. Las pantallas que aún no están en el grafo no abren nada. */
private fun NavController.abrir(ruta: String) {
    runCatching { navigate(ruta) }
}
