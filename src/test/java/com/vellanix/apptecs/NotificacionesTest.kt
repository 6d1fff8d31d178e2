/*
 * Drives the notifications inbox from start to finish. After logging in, it writes three rows
 * directly through NotificacionesRepository, one of them already marked read. It then opens the
 * inbox and checks that the unread rows sit above the read one. The count of "Nueva" badges must
 * then drop from 2 to 1 to 0 as one row is tapped and then all are marked read. The app rule is
 * the outer rule of the chain, so it wraps the Compose rule on both sides of every test.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.repo.NotificacionesRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificacionesTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Counts the nodes showing "Nueva". The checks below treat each one as one unread row.
     */
    private fun nuevas() = compose.onAllNodesWithText("Nueva").fetchSemanticsNodes().size

    /**
     * Polls for up to 10 seconds because the rows reach the list asynchronously. waitUntil throws
     * if the count never matches, which fails the test.
     */
    private fun esperarNuevas(n: Int) = compose.waitUntil(10_000) { nuevas() == n }

    /** La bandeja muestra lo guardado, no leídas primero; se marcan una y todas como leídas. */
    @Test fun bandejaYMarcarLeidas() {
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Mis reportes")
        val repo = NotificacionesRepository(app.app)
        // runBlocking makes sure all three rows are stored before the inbox is opened.
        runBlocking {
            val vieja = repo.insert("Reporte actualizado", "Cambió la franja", 501, "reporte_actualizado")
            // Only this row is marked read, which is why two badges are awaited once the inbox is
            // shown.
            repo.markRead(vieja)
            repo.insert("Sincronizado", "Se enviaron 2 pendientes", null, null)
            repo.insert("Reporte asignado", "Ana Ruiz, Av. Juárez 10", 501, "reporte_asignado")
        }
        compose.onNodeWithContentDescription("Notificaciones").performClick()
        compose.esperarTexto("Reporte actualizado")
        esperarNuevas(2)
        app.captura("notificaciones")
        // Reads each row's top edge in root coordinates. A smaller value means the row is drawn
        // higher, so both unread rows must come out smaller than the read one.
        val top = { t: String -> compose.onNodeWithText(t).getBoundsInRoot().top }
        assertTrue(top("Sincronizado") < top("Reporte actualizado"))
        assertTrue(top("Reporte asignado") < top("Reporte actualizado"))

        // Tapping an unread row is expected to mark it read, which drops the badge count to 1.
        compose.onNodeWithText("Sincronizado").performClick()
        esperarNuevas(1)
        compose.onNodeWithContentDescription("Marcar todas como leídas").performClick()
        esperarNuevas(0)
    }
}
