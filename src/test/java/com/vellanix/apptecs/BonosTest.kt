/*
 * Tests the Mis bonos screen against the stub backend: the current and previous week totals,
 * appealing a lost guarantee bonus, and a push notification that opens the screen. abrirBonos
 * reaches the screen through a saved session and the Perfil menu. bajarA scrolls the list, up or
 * down, until a text is on screen, because the list is longer than the window.
 */
package com.vellanix.apptecs

import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.vellanix.apptecs.notif.AppNotifier
import com.vellanix.apptecs.notif.FcmService
import com.vellanix.apptecs.ui.navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Mis bonos: semana actual y pasada, apelar un bono perdido, y el aviso de apelación que la abre. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BonosTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    /**
     * The app rule is outer, so the backend exists before Compose starts.
     */
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Entra como jperez, abre Perfil y de ahí Mis bonos. */
    private fun abrirBonos() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Préstamos")
        compose.onNodeWithText("Perfil").performClick()
        compose.esperarTexto("Mis bonos")
        compose.onNodeWithText("Mis bonos").performClick()
        // The current week totals 350, made of 150 for speed and 200 for guarantees.
        compose.esperarTexto("Total $350.00")
    }

    /**
     * Each try scrolls the first scrollable node to a node containing texto. Every try fails until
     * that node exists, so waitUntil keeps retrying for up to 20 s.
     */
    private fun bajarA(texto: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto, substring = true)) }.isSuccess
    }

    @Test fun semanaActualYLaAnterior() {
        abrirBonos()
        // Rapidez: 72 min gana, 118 min pierde; garantías: una pagada, a otra le regresó la falla.
        compose.onNodeWithText("Rapidez $150.00 · 1 de 2 a tiempo").assertExists()
        // Two lost bonuses can be appealed: the late speed job and the guarantee whose fault came
        // back.
        compose.onNodeWithText("Garantías $200.00 · 1 de 2 sin regreso").assertExists()
        compose.onNodeWithText("Puedes apelar 2 bonos perdidos").assertExists()
        bajarA("Rapidez · Jorge Vela")
        app.captura("mis_bonos")
        bajarA("Esta semana")
        // The previous week totals 250 and lists other clients; the last check confirms that a
        // current-week client is absent.
        compose.onNodeWithContentDescription("Semana anterior").performClick()
        compose.esperarTexto("Total $250.00")
        bajarA("Rapidez · Sara Núñez")
        bajarA("Garantía · Nora Gil")
        compose.onNodeWithText("Rapidez · Marta Ríos").assertDoesNotExist()
    }

    @Test fun apelarGarantiaPerdidaConMotivo() {
        abrirBonos()
        bajarA("Garantía · Raúl Soto")
        // Takes the first Apelar button once the wanted row is on screen. The dialog title checked
        // next confirms which row it belongs to.
        compose.onAllNodesWithText("Apelar").onFirst().performClick()
        compose.esperarTexto("Apelar garantía · Raúl Soto")
        compose.onNodeWithText("Explica qué pasó").performTextInput("El cliente cambió el cableado interior")
        // Sin motivo no se puede enviar.
        compose.onNodeWithText("Enviar apelación").assertIsNotEnabled()
        // A typed explanation alone keeps the send button disabled; it is enabled only after a
        // reason is picked from this menu.
        compose.onNodeWithText("Elige el motivo…").performClick()
        compose.onNodeWithText("El cliente movió el equipo").performClick()
        compose.onNodeWithText("Enviar apelación").assertIsEnabled().performClick()
        // After sending, the row shows the appeal as pending along with the chosen reason's label.
        compose.esperarTexto("Apelación pendiente: El cliente movió el equipo")
        // El aviso está arriba de la lista: se sube a él antes de ver su cuenta.
        bajarA("Puedes apelar 1 bono perdido")
        // The backend keeps the appeal under "garantia:302" with motivo "cliente", the code behind
        // the chosen label, while the count above drops to 1.
        assertEquals("cliente", app.backend.apelaciones.getValue("garantia:302")["motivo"])
    }

    @Test fun avisoDeApelacionAbreMisBonos() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Préstamos")
        // Delivers the data message straight to the service without Firebase. The event
        // "bono_apelacion" is what must route to Mis bonos.
        Robolectric.setupService(FcmService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("evento", "bono_apelacion"); putString("id_apelacion", "3"); putString("body", "Tu apelación fue aceptada")
        }))
        // single() asserts that exactly one notification was posted.
        val aviso = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification's PendingIntent holds the intent a tap would send, and its route extra
        // must be the bonus route.
        val toque = shadowOf(aviso.contentIntent).savedIntent
        assertEquals(Routes.BONOS, toque.getStringExtra(AppNotifier.EXTRA_RUTA))
        app.cerrar()
        // Reopening the app with that intent shows the bonus total directly, without going through
        // Perfil.
        app.abrir(toque)
        compose.esperarTexto("Total $350.00")
    }
}
