/*
 * Tests the profile tab in its two layouts, chosen by the etapa1 flag, and the screens reached
 * from it: cash box, phone edit, loaned equipment and logout. Each test stores a session with
 * guardarSesion before abrir, so the login screen is skipped. Results are read back from
 * app.backend or from the local Room queue. The logout tests first insert rows into the
 * pending-actions table so the exit dialog has something to count. They then go through verSalida
 * so those counts have settled before the button is tapped.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.PendingActionEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PerfilTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Entra como jperez (con la etapa 1 si [etapa1]) y abre la pestaña Perfil. */
    private fun abrirPerfil(etapa1: Boolean = false) {
        // The flag is written before abrir because the tabs follow it when the app opens. The
        // awaited tab text then shows which layout loaded.
        app.backend.ajustes["etapa1"] = etapa1
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto(if (etapa1) "Herramientas" else "Préstamos")
        compose.onNodeWithText("Perfil").performClick()
    }

    /** Baja por la lista hasta [texto] y espera a verlo. */
    private fun ver(texto: String) {
        compose.esperarTexto("Mi perfil")
        // Scrolls the first scrollable node until a node containing texto is composed.
        // performScrollToNode throws while the node is absent, and runCatching turns that into
        // another try until 10 seconds pass.
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto, substring = true)) }.isSuccess
        }
    }

    /** Baja hasta la salida [texto] cuando ya llegaron las secciones (todas juntas: en el perfil clásico traen la
     *  tarjeta "Mi día" y alargan la lista; en el nuevo es una fila fija) y deja llegar los conteos de la cola, que
     *  Room da un momento después de que la fila se compone. */
    private fun verSalida(texto: String) {
        ver("Mi día")
        ver(texto)
        // Sleeps about 3 seconds in 100 ms steps and lets Compose go idle after each one. This
        // gives the queue counts time to reach the screen before the tap.
        repeat(30) { Thread.sleep(100); compose.waitForIdle() }
    }

    /** Una fila de la cola; la que ya no se puede enviar lleva un teléfono que el servidor rechaza y sus intentos agotados. */
    private fun encolar(status: String) = runBlocking {
        // A failed_forever row gets a three-digit phone and 3 attempts. Any other status gets a
        // ten-digit phone and 0 attempts.
        val perdida = status == "failed_forever"
        // idemKey reuses the status, so rows with different statuses never share a key.
        // nextAttemptAt is set near Long.MAX_VALUE, as far in the future as the field allows.
        AppDatabase.get(app.app).pendingActions().insert(PendingActionEntity(kind = "actualizar_telefono",
            bodyJson = "{\"telefono\":\"${if (perdida) "123" else "5511112222"}\"}", filePaths = null, idemKey = status,
            createdAt = 1L, attemptCount = if (perdida) 3 else 0, status = status, nextAttemptAt = Long.MAX_VALUE - 1))
    }

    /**
     * Reads every queued row synchronously so the checks can look at statuses and counts.
     */
    private fun cola() = runBlocking { AppDatabase.get(app.app).pendingActions().all() }

    @Test fun perfilClasicoConSusSecciones() {
        abrirPerfil()
        // Each text is reached in order through ver, which scrolls before waiting, so rows below
        // the visible area are found too.
        listOf("Juan Pérez", "Asignados hoy: 3 · En ruta: 0 · En trabajo: 1", "Efectivo en caja: $850.00",
            "Luis Gómez", "Te falta 1 pieza", "Cerrar sesión").forEach(::ver)
        compose.onNodeWithText("5512345678").assertExists()
        app.captura("perfil_clasico")
    }

    @Test fun perfilEtapa1ConSuMenu() {
        abrirPerfil(etapa1 = true)
        // The etapa1 menu shows the same data in shorter form. For example, the phone 5512345678
        // appears only as its last four digits, "… 5678".
        listOf("Juan Pérez", "$850.00", "… 5678", "Unidad 31", "ABC-123-D", "Faltan 1", "3 asignados · 1 en trabajo",
            "Ver FICA v1.0").forEach(::ver)
        app.captura("perfil_etapa1")
    }

    /** La caja muestra el efectivo; el corte se lleva los pagos y queda pendiente. */
    @Test fun miCajaSolicitaCorte() {
        abrirPerfil(etapa1 = true)
        ver("Mi caja")
        compose.onNodeWithText("Mi caja").performClick()
        compose.esperarTexto("Efectivo en caja: $850.00")
        compose.onNodeWithText("Luis Gómez").assertExists()
        // Requesting the cut with a note should leave exactly one entry in app.backend.cortes,
        // carrying that note under observaciones.
        compose.onNodeWithText("Solicitar corte de caja").performClick()
        compose.onNodeWithText("Observaciones").performTextInput("Entrego en oficina")
        compose.onNodeWithText("Solicitar").performClick()
        // The confirmation must state the folio, the total and the number of payments collected.
        compose.esperarTexto("Corte solicitado: folio CC-00001 por $850.00 (2 pagos)")
        compose.esperarTexto("Corte pendiente de aprobación")
        app.captura("mi_caja")
        assertEquals("Entrego en oficina", app.backend.cortes.single()["observaciones"])
    }

    /** Se guardan 10 dígitos; con menos no se manda nada al servidor. */
    @Test fun miTelefonoValidaDiezDigitos() {
        abrirPerfil(etapa1 = true)
        ver("Mi teléfono")
        compose.onNodeWithText("Mi teléfono").performClick()
        compose.esperarTexto("5512345678")
        // After clearing, typing 55123 leaves only five digits. That must be rejected, and the
        // stored phone must stay unchanged.
        compose.onNodeWithText("5512345678").performTextClearance()
        compose.onNodeWithText("Teléfono (10 dígitos)").performTextInput("55123")
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto("Teléfono debe tener 10 dígitos")
        assertEquals("5512345678", app.backend.perfiles.getValue("7")["telefono"])
        // Typing 44556 after 55123 gives 5512344556, which is ten digits, so the backend profile
        // with id "7" now stores it.
        compose.onNodeWithText("55123").performTextInput("44556")
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto("Teléfono actualizado")
        assertEquals("5512344556", app.backend.perfiles.getValue("7")["telefono"])
    }

    /** Préstamos: la pestaña clásica los lista; Mis equipos (etapa 1) los agrupa por modelo. */
    @Test fun equiposPrestados() {
        // Without etapa1, the classic tab bar shows Préstamos. The test opens that tab directly
        // instead of going through abrirPerfil.
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Préstamos")
        compose.onNodeWithText("Préstamos").performClick()
        compose.esperarTexto("ONU Huawei HG8145")
        compose.onNodeWithText("Router TP-Link C6").performClick()
        compose.esperarTexto("MAC AA:BB:CC:00:20:02")
        app.captura("prestamos")
    }

    @Test fun misEquiposAgrupados() {
        abrirPerfil(etapa1 = true)
        ver("Mis equipos")
        // Waiting for "2" lets the equipment count load before the tap. The grouped screen then
        // lists each model with a count of 1.
        compose.esperarTexto("2")
        compose.onNodeWithText("Mis equipos").performClick()
        compose.esperarTexto("ONU Huawei HG8145 · 1")
        compose.onNodeWithText("Router TP-Link C6 · 1").assertExists()
    }

    /** Sin nada en la cola sale directo al login y borra la sesión. */
    @Test fun salirSinPendientes() {
        abrirPerfil()
        verSalida("Cerrar sesión")
        compose.onNodeWithText("Cerrar sesión").performClick()
        compose.esperarTexto("Entrar")
        // A null nombre in TokenStore shows that logout cleared the stored session.
        assertNull(TokenStore(app.app).nombre)
    }

    /** Con reintentables no deja salir: solo ofrece reintentar, que los vuelve a poner en cola. */
    @Test fun conPendientesBloqueaYReintenta() {
        // One retryable row is queued before the app starts, so the dialog must count exactly 1
        // item.
        encolar("failed")
        abrirPerfil(etapa1 = true)
        verSalida("Cerrar Sesión")
        compose.onNodeWithText("Cerrar Sesión").performClick()
        compose.esperarTexto("Tienes 1 cosa sin enviar", substring = true)
        // The confirm-exit button must be missing while retryable rows remain.
        assertTrue(compose.onAllNodesWithText("Sí, salir").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Reintentar ahora").performClick()
        // Lets Compose go idle on every poll so the retry work can run. The wait ends once no row
        // is left with status failed.
        compose.waitUntil(5_000) { compose.waitForIdle(); cola().none { it.status == "failed" } }
        // The session must still be there, since retrying never logs out.
        assertTrue(TokenStore(app.app).nombre != null)
    }

    /** Las que ya no se pueden enviar se descartan al salir, pero solo tras confirmarlo. */
    @Test fun descartarPideConfirmar() {
        encolar("failed_forever")
        abrirPerfil()
        verSalida("Cerrar sesión")
        compose.onNodeWithText("Cerrar sesión").performClick()
        compose.esperarTexto("1 cosa no se pudo enviar y se va a descartar.")
        compose.onNodeWithText("Seguir aquí").performClick()
        compose.waitForIdle()
        // Choosing to stay must leave the failed_forever row in the queue.
        assertEquals(1, cola().size)
        // onFirst is used because more than one node may carry this text.
        compose.onAllNodesWithText("Cerrar sesión").onFirst().performClick()
        compose.onNodeWithText("Sí, salir").performClick()
        compose.esperarTexto("Entrar")
        // Confirming the exit discards the unsendable row and leaves the queue empty.
        assertTrue(cola().isEmpty())
    }
}
