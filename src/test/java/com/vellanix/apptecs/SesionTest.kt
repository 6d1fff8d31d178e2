/*
 * Drives sign-in through the Compose UI under Robolectric: login and its error messages, recovery
 * by code, start-up with a stored session, losing that session on the server, and cache pruning at
 * launch. Each test seeds state first, then launches with app.abrir() and waits for on-screen
 * text. The seeded state is a saved session, cache rows or changes made directly on app.backend.
 * Most tests end by reading TokenStore over app.app. The rule chain makes app the outer rule, so
 * it is set up before the Compose rule and torn down after it.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.CacheEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SesionTest {
    private val app = AppEnPrueba()
    /**
     * An empty Compose rule launches nothing itself: the activity comes from app.abrir(), so each
     * test must call it before looking for nodes.
     */
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Waits for Entrar first because the login screen exists only once the launched activity has
     * composed; the fields are found by their visible labels.
     */
    private fun entrar(usuario: String, password: String) {
        compose.esperarTexto("Entrar")
        compose.onNodeWithText("Usuario").performTextInput(usuario)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test fun sinSesionArrancaEnElLogin() {
        app.abrir()
        compose.esperarTexto("Entrar")
        app.captura("login")
        assertFalse(TokenStore(app.app).hasSession())
    }

    @Test fun contrasenaIncorrectaDaElMensajeDelServidor() {
        app.abrir()
        entrar("jperez", "equivocada")
        compose.esperarTexto("Usuario o contraseña incorrectos")
        assertFalse(TokenStore(app.app).hasSession())
    }

    @Test fun camposVaciosNoLleganAlServidor() {
        app.abrir()
        compose.esperarTexto("Entrar")
        compose.onNodeWithText("Entrar").performClick()
        compose.esperarTexto("Usuario y contraseña requeridos")
    }

    @Test fun usuarioInactivo() {
        app.abrir()
        entrar("pbaja", "baja20240")
        compose.esperarTexto("Usuario inactivo")
    }

    @Test fun recuperarContrasenaYEntrarConLaNueva() {
        app.abrir()
        compose.esperarTexto("¿Olvidaste tu contraseña?")
        compose.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        compose.onNodeWithText("Usuario").performTextInput("mlopez")
        compose.onNodeWithText("Enviar código").performClick()
        compose.esperarTexto("Código de 6 dígitos")
        app.captura("recuperar_codigo")
        // The code is read from the backend, not the screen; the non-null assertion fails the test
        // if no code was recorded for mlopez.
        val codigo = app.backend.codigoEnviado("mlopez")!!
        compose.onNodeWithText("Código de 6 dígitos").performTextInput(codigo)
        compose.esperarTexto("Contraseña nueva")
        compose.onNodeWithText("Contraseña nueva").performTextInput("nueva-clave-1")
        compose.onNodeWithText("Confirmar contraseña").performTextInput("nueva-clave-1")
        compose.onNodeWithText("Guardar contraseña").performClick()
        compose.esperarTexto("Contraseña actualizada. Ya puedes iniciar sesión.")
        compose.onNodeWithText("Iniciar sesión").performClick()
        entrar("mlopez", "nueva-clave-1")
        // waitForIdle inside the condition lets pending Compose work settle between polls. The
        // session is polled for up to 10 seconds rather than checked right after the click.
        compose.waitUntil(10_000) { compose.waitForIdle(); TokenStore(app.app).hasSession() }
        assertEquals("María López", TokenStore(app.app).nombre)
    }

    @Test fun codigoIncorrectoSeRechaza() {
        app.abrir()
        compose.esperarTexto("¿Olvidaste tu contraseña?")
        compose.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        compose.onNodeWithText("Usuario").performTextInput("mlopez")
        compose.onNodeWithText("Enviar código").performClick()
        compose.esperarTexto("Código de 6 dígitos")
        // Picks a code that can never match the one sent: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        val malo = if (app.backend.codigoEnviado("mlopez") == "000000") "111111" else "000000"
        compose.onNodeWithText("Código de 6 dígitos").performTextInput(malo)
        compose.esperarTexto("Código incorrecto")
    }

    @Test fun conSesionGuardadaEntraDirecto() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.waitUntil(10_000) { compose.waitForIdle(); compose.onAllNodesWithText("Entrar").fetchSemanticsNodes().isEmpty() }
        assertTrue(TokenStore(app.app).hasSession())
    }

    /** Al arrancar se borra la caché de más de 7 días; la reciente queda. */
    @Test fun alArrancarSeBorraLaCacheVieja() {
        val cache = AppDatabase.get(app.app).cache()
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The final 1000L makes the
        // product, and the subtractions below, Long.
        val dia = 24 * 60 * 60 * 1000L
        runBlocking {
            // The first row is 10 days old and the second 1 day old, so a 7-day cutoff should drop
            // only the first.
            cache.put(CacheEntity("vieja", "{}", System.currentTimeMillis() - 10 * dia))
            cache.put(CacheEntity("reciente", "{}", System.currentTimeMillis() - dia))
        }
        app.abrir()
        compose.waitUntil(10_000) { compose.waitForIdle(); runBlocking { cache.get("vieja") } == null }
        assertTrue(runBlocking { cache.get("reciente") } != null)
    }

    @Test fun sesionAbiertaEnOtroEquipoVuelveAlLoginConElMotivo() {
        app.guardarSesion("jperez", "campo2024")
        // Logs the same user in again directly on the backend after the app's session was saved,
        // so the app holds the earlier token. The app is expected to show the other-device reason.
        app.backend.iniciarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Tu sesión se abrió en otro equipo.")
        assertFalse(TokenStore(app.app).hasSession())
    }

    @Test fun sesionExpiradaVuelveAlLoginConElMotivo() {
        app.guardarSesion("jperez", "campo2024")
        // Expires every backend session of jperez, including the saved one, before the app starts.
        app.backend.caducarSesiones("jperez")
        app.abrir()
        compose.esperarTexto("Tu sesión expiró. Vuelve a iniciar sesión.")
        assertFalse(TokenStore(app.app).hasSession())
    }
}
