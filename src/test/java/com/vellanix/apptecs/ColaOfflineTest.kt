/*
 * Checks the offline action queue end to end under Robolectric. A phone change made with no server
 * is queued, shows up in the banner and on the pending screen, and is sent once when the queue is
 * drained with the server back. Network loss is simulated by pointing the server property at a
 * port where nothing listens; conRed points it back at the in-process backend of AppEnPrueba. The
 * queue is read straight from Room through cola, so each assertion sees the rows as they stand at
 * that moment. The second test walks rejected rows through manual retries until they become
 * failed_forever, then removes one.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.api.dto.TelefonoBody
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.sync.OfflineHelper
import com.vellanix.apptecs.data.sync.PendingRepository
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColaOfflineTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    /**
     * The app rule wraps the compose rule, so the app is set up before the compose rule starts and
     * torn down after it ends.
     */
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * This is a getter, not a stored value: every read runs a fresh blocking query, so the same
     * name gives the current rows after each drain or tap.
     */
    private val cola get() = runBlocking { AppDatabase.get(app.app).pendingActions().all() }

    /** Sin red: la app apunta a un puerto cerrado. */
    private fun sinRed() {
        // Port 0 asks the OS for a free port, and use closes the socket right away. Nothing then
        // listens on that port, so every request fails to connect.
        val puerto = ServerSocket(0).use { it.localPort }
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:$puerto/")
    }

    private fun conRed() = System.setProperty(Servidor.PROPIEDAD, app.backend.url)


    /** Cambia el teléfono como PerfilRepository: intenta en línea y, si no hay red, queda en cola. */
    private fun cambiarTelefono(tel: String) = runBlocking {
        // The block receives the idempotency key and sends it to the backend. The test below
        // expects the optimistic value back even when the call fails and the action is queued
        // instead.
        OfflineHelper.tryOrEnqueue(app.app, "actualizar_telefono", """{"telefono":"$tel"}""", optimisticValue = tel) { key ->
            ApiClient.service(TokenStore(app.app)).actualizarTelefono(TelefonoBody(tel), key).telefono
        }
    }

    /**
     * Polls for up to 10 seconds and lets Compose go idle before each check, so UI changes from
     * the last action have settled.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); cond() }

    /** Sin red la acción queda en cola (banner y pantalla); con red se envía una vez y avisa. */
    @Test fun encolarYEnviar() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Mis reportes")
        sinRed()
        // With no server the result still carries the number, because the offline path returns the
        // optimistic value.
        assertEquals("5512345678", cambiarTelefono("5512345678").getOrNull())
        compose.esperarTexto("1 acción pendiente", substring = true)
        compose.onNodeWithText("1 acción pendiente", substring = true).performClick()
        compose.esperarTexto("Tu teléfono para llamadas")
        compose.onNodeWithText("Cosas por enviar (1)").assertExists()
        app.captura("pendientes")

        conRed()
        // single also asserts there is exactly one row. The key must be read now, because draining
        // empties the queue.
        val clave = cola.single().idemKey
        assertEquals(ListenableWorker.Result.success(), app.drenarCola())
        compose.esperarTexto("Todo enviado")
        // La misma clave otra vez (respuesta perdida): el backend no la aplica dos veces.
        runBlocking { PendingRepository(app.app).enqueue("actualizar_telefono", """{"telefono":"5512345678"}""", idemKey = clave) }
        app.drenarCola()
        assertEquals(listOf(clave), app.backend.aplicadas.map { it.idem })
        assertTrue(cola.isEmpty())

        compose.onNodeWithContentDescription("Volver").performClick()
        compose.onNodeWithContentDescription("Notificaciones").performClick()
        compose.esperarTexto("Sincronizado")
        assertTrue(compose.onAllNodesWithText("Teléfono actualizado").fetchSemanticsNodes().isNotEmpty())
    }

    /** Lo rechazado queda estancado; se reintenta una o todas, y se quita tras confirmar. */
    @Test fun pantallaDePendientes() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Mis reportes")
        runBlocking {
            OfflineHelper.encolarDirecto(app.app, "actualizar_telefono", """{"telefono":"123"}""", emptyList())
            OfflineHelper.encolarDirecto(app.app, "actualizar_telefono", """{"telefono":"456"}""", emptyList())
        }
        // 400 es definitivo (ColaMapa.decidir): no pide reintento y la fila queda para el técnico.
        assertEquals(ListenableWorker.Result.success(), app.drenarCola())
        // A next attempt time of Long.MAX_VALUE parks the row, so no drain picks it up. The stored
        // error keeps the "[permanente]" prefix.
        assertTrue(cola.all { it.nextAttemptAt == Long.MAX_VALUE && it.lastError == "[permanente] Teléfono inválido" })
        compose.esperarTexto("2 acciones pendientes", substring = true)
        compose.onNodeWithText("2 acciones pendientes", substring = true).performClick()
        compose.esperarTexto("Cosas por enviar (2)")
        esperar { compose.onAllNodesWithText("INTENTAR OTRA VEZ").fetchSemanticsNodes().size == 2 }
        app.captura("pendientes_fallidas")

        compose.onAllNodesWithText("INTENTAR OTRA VEZ")[0].performClick()
        // Retrying one row resets only that row's next attempt time to 0, making it due now; the
        // other row stays parked.
        esperar { cola.count { it.nextAttemptAt == 0L } == 1 }
        compose.onNodeWithText("INTENTAR TODAS").performClick()
        esperar { cola.all { it.nextAttemptAt == 0L } }
        // Reintentadas, vuelven a enviarse (y el backend las vuelve a rechazar).
        app.drenarCola()
        // Each drain that sends a row counts one attempt: the first rejected send plus this retry
        // give 2.
        assertTrue(cola.all { it.attemptCount == 2 })
        esperar { compose.onAllNodesWithText("INTENTAR OTRA VEZ").fetchSemanticsNodes().size == 2 }
        // El tercer intento fallido la deja en failed_forever: los drenados siguientes ya no la mandan.
        compose.onNodeWithText("INTENTAR TODAS").performClick()
        esperar { cola.all { it.nextAttemptAt == 0L } }
        // Two drains in a row: the first makes the third attempt, and the second must send
        // nothing, so attemptCount stays at 3.
        app.drenarCola()
        app.drenarCola()
        assertTrue(cola.all { it.attemptCount == 3 && it.status == "failed_forever" })
        // Rows in failed_forever still show their retry button.
        esperar { compose.onAllNodesWithText("INTENTAR OTRA VEZ").fetchSemanticsNodes().size == 2 }

        compose.onAllNodesWithText("QUITAR")[0].performClick()
        compose.onNodeWithText("NO, DEJAR").performClick()
        // Checked immediately: cancelling the dialog must not delete anything.
        assertEquals(2, cola.size)
        compose.onAllNodesWithText("QUITAR")[0].performClick()
        compose.onNodeWithText("BORRAR").performClick()
        esperar { cola.size == 1 }
        compose.esperarTexto("Cosas por enviar (1)")
    }
}
