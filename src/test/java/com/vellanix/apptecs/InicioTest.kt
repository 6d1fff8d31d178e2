/*
 * Checks the technician's home list under Robolectric with Compose, logging in through the UI and
 * reading list order from node bounds. Each technician sees only their own reports, and the report
 * in progress sits above the rest. After a relaunch with the backend closed, the list comes from
 * the local copy and carries an offline notice.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InicioTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    /**
     * The app rule wraps the compose rule, so app setup comes before it and app teardown after it.
     */
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Top edge of the first matching node in root coordinates; a smaller value means higher on
     * screen, and onFirst fails if nothing matches.
     */
    private fun arriba(texto: String) = compose.onAllNodesWithText(texto).onFirst().getBoundsInRoot().top

    private fun visible(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** Los reportes del técnico llegan del backend; el que está en curso va primero. */
    @Test fun misReportesConElActivoPrimero() {
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Ana Ruiz")
        app.captura("inicio")
        compose.onNodeWithText("Trabajo en curso").assertExists()
        // Comparing top edges checks the order: the report in progress must sit above the others.
        assertTrue(arriba("Carlos Méndez") < arriba("Lucía Torres"))
        assertTrue(arriba("Carlos Méndez") < arriba("Ana Ruiz"))
        assertTrue(!visible("Roberto Díaz"))
        // Tocar un reporte abre su detalle.
        compose.onNodeWithText("Lucía Torres").performClick()
        compose.esperarTexto("Folio #503")
    }

    @Test fun otroTecnicoSoloVeLosSuyos() {
        app.abrir()
        compose.iniciarSesion("mlopez", "fibra2024")
        compose.esperarTexto("Roberto Díaz")
        assertTrue(!visible("Ana Ruiz") && !visible("Carlos Méndez"))
    }

    /** Sin backend, la lista sale de Room con el aviso de sin conexión. */
    @Test fun sinBackendMuestraLoGuardado() {
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Ana Ruiz")
        // The app is closed before the backend. The second launch waits for the list directly,
        // without logging in again.
        app.cerrar()
        app.backend.close()
        app.abrir()
        compose.esperarTexto("Mis reportes")
        compose.esperarTexto("Sin conexión: se muestran los reportes guardados")
        app.captura("inicio_sin_red")
        assertTrue(visible("Ana Ruiz") && visible("Carlos Méndez") && visible("Lucía Torres"))
    }
}
