/*
 * Checks which bottom tabs appear for the same user as server flags change. The flags live in
 * app.backend.ajustes and are only picked up through app.cerrar() followed by app.abrir(). That is
 * why every flag change is followed by a restart before the tab set is read. A second test taps
 * through several tabs and confirms that the home screen comes back.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PantallaPrincipalTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Maps each label to whether any node shows it. One assertEquals can then compare the whole
     * tab set and report every mismatch at once, not just the first.
     */
    private fun pestanas(vararg nombres: String) = nombres.associateWith {
        compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()
    }

    /** Las pestañas siguen los flags del servidor, leídos al entrar y al volver a abrir la app. */
    @Test fun pestanasSegunLosFlags() {
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Mis reportes")
        app.captura("main_clasico")
        val todas = arrayOf("Diag", "Préstamos", "Radar", "Herramientas", "Mapa de red", "Perfil")
        assertEquals(mapOf("Diag" to true, "Préstamos" to true, "Radar" to true, "Herramientas" to false,
            "Mapa de red" to false, "Perfil" to true), pestanas(*todas))

        // With etapa1 on, Diag and Préstamos are expected to vanish and Herramientas to appear.
        // "En curso" is awaited too, so the new layout has finished loading before the check.
        app.backend.ajustes["etapa1"] = true
        app.cerrar()
        app.abrir()
        compose.esperarTexto("Herramientas")
        compose.esperarTexto("En curso")
        app.captura("main_etapa1")
        assertEquals(mapOf("Diag" to false, "Préstamos" to false, "Radar" to true, "Herramientas" to true,
            "Mapa de red" to false, "Perfil" to true), pestanas(*todas))

        // mapa_red adds only the Mapa de red tab. etapa1 is still true from the previous step, so
        // the rest of the set stays as in the etapa1 layout.
        app.backend.ajustes["mapa_red"] = true
        app.cerrar()
        app.abrir()
        compose.esperarTexto("Mapa de red")
        assertEquals(mapOf("Diag" to false, "Préstamos" to false, "Radar" to true, "Herramientas" to true,
            "Mapa de red" to true, "Perfil" to true), pestanas(*todas))
    }

    /** Cambiar de pestaña: las que aún no tienen pantalla se quedan en Inicio sin cerrar la app. */
    @Test fun cambiarDePestana() {
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Mis reportes")
        compose.onNodeWithText("Radar").performClick()
        compose.onNodeWithText("Perfil").performClick()
        compose.onNodeWithText("Inicio").performClick()
        // Seeing this text after the tab switches shows the app is still running and back on
        // Inicio.
        compose.esperarTexto("Carlos Méndez")
        compose.onNodeWithText("Mis reportes").assertExists()
    }
}
