/*
 * Walks the app once from a cold start through login, password recovery, Home, Préstamos and
 * Perfil. It waits for each screen's text before saving that screen's PNG, so every capture shows
 * a loaded screen.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Comando de arranque (README): la app desde su inicio contra el backend de prueba, como la
 * usaría un técnico, con un PNG de cada pantalla en target/screens/. No es parte de las pruebas.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArrancarApp {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    /**
     * The app rule is the outer rule, so the backend is up before the Compose rule starts and is
     * closed after it ends.
     */
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun recorrer() {
        app.abrir()
        compose.esperarTexto("Entrar")
        app.captura("01_login")
        // Opens the recovery screen and then leaves it with the back arrow, which is found by its
        // content description.
        compose.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
        compose.esperarTexto("Enviar código")
        app.captura("02_recuperar")
        compose.onNodeWithContentDescription("Atrás").performClick()
        compose.esperarTexto("Entrar")
        // Logs in through the form instead of guardarSesion, so the login request itself goes to
        // the backend.
        compose.onNodeWithText("Usuario").performTextInput("jperez")
        compose.onNodeWithText("Contraseña").performTextInput("campo2024")
        compose.onNodeWithText("Entrar").performClick()
        // Home is ready once the first client's name appears.
        compose.esperarTexto("Ana Ruiz")
        app.captura("03_inicio")
        compose.esperarTexto("Préstamos")
        compose.onNodeWithText("Préstamos").performClick()
        compose.esperarTexto("Mis préstamos")
        app.captura("04_prestamos")
        compose.onNodeWithText("Perfil").performClick()
        compose.esperarTexto("Mi perfil")
        app.captura("05_perfil")
    }
}
