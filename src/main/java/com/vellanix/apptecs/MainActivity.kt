package com.vellanix.apptecs

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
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
import com.vellanix.apptecs.ui.navigation.Routes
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
                onLoggedIn = { nav.navigate(Routes.MAIN) { popUpTo(0) } },
                onRecover = { nav.navigate(Routes.RECOVER) }
            )
        }
        composable(Routes.RECOVER) {
            RecoverScreen(onSalir = { nav.popBackStack() })
        }
    }
}
