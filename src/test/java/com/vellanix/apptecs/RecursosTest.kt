/*
 * Tests the vehicle, tool-kit and records screens reached from the classic profile, plus the tool
 * notice that opens the records. abrirDesdePerfil and bajarA scroll the profile list with retries
 * because the list keeps growing while its cards load. The PDF test checks both the file written
 * under cacheDir and the VIEW intent handed to a viewer. It then opens a record without a PDF and
 * expects a toast instead. The notice test relaunches the app with the notification's saved
 * intent.
 */
package com.vellanix.apptecs

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.vellanix.apptecs.notif.FcmService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Mi vehículo, Mi herramienta (el kit) y Mis actas, abiertos desde el perfil clásico. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecursosTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Entra como jperez, abre Perfil y toca la tarjeta [tarjeta]. */
    private fun abrirDesdePerfil(tarjeta: String) {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        // Préstamos in the tab bar shows the classic layout has loaded.
        compose.esperarTexto("Préstamos")
        compose.onNodeWithText("Perfil").performClick()
        // La lista crece mientras cargan sus tarjetas: se baja y se toca en el mismo intento.
        compose.waitUntil(20_000) {
            // Scrolling and tapping in the same attempt avoids tapping a card that a later card
            // has pushed away. Any failure repeats both steps until 20 seconds pass.
            runCatching { bajarA(tarjeta); compose.onNodeWithText(tarjeta).performClick() }.isSuccess
        }
    }

    /**
     * Retries performScrollToNode until a node containing texto is composed, for up to 20 seconds.
     */
    private fun bajarA(texto: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto, substring = true)) }.isSuccess
    }

    @Test fun vehiculoConSusAlertas() {
        abrirDesdePerfil("Mi vehículo")
        compose.esperarTexto("Nissan NP300")
        // El seguro venció el 30 de noviembre; la verificación sigue vigente.
        compose.onNodeWithText("Seguro vencido").assertExists()
        // This negative check confirms that only the expired item is flagged.
        compose.onNodeWithText("Verificación vencida").assertDoesNotExist()
        bajarA("ABC-123-D")
        app.captura("mi_vehiculo")
    }

    @Test fun kitConSusPiezasAbreLasActas() {
        abrirDesdePerfil("Mi herramienta")
        compose.esperarTexto("Kit de fibra")
        compose.onNodeWithText("Faltan 1").assertExists()
        compose.onNodeWithText("1 × Cortadora de precisión").assertExists()
        compose.onNodeWithText("Power meter · SN PM-204").assertExists()
        app.captura("mi_herramienta")
        bajarA("Mis actas y adeudos")
        // The card title includes the amount owed, so the full text is matched here.
        compose.onNodeWithText("Mis actas y adeudos (debes $900.00)").performClick()
        compose.esperarTexto("Mis actas")
        compose.esperarTexto("Cortadora de precisión extraviada")
    }

    /** Baja el PDF del acta y lo ofrece a un visor; el acta sin PDF (404) lo avisa. */
    @Test fun actasYAdeudosConSuPdf() {
        abrirDesdePerfil("Mi herramienta")
        bajarA("Mis actas y adeudos")
        // Matched by substring because the title also carries the amount owed.
        compose.onNodeWithText("Mis actas y adeudos", substring = true).performClick()
        compose.esperarTexto("Te falta")
        compose.onNodeWithText("$900.00").assertExists()
        bajarA("Entrega de kit")
        compose.onNodeWithText("Ver PDF").performClick()
        // The file is checked only after the viewer intent shows up.
        val visor = esperarActividad()
        val pdf = File(app.app.cacheDir, "actas/acta_herramienta_71.pdf")
        // Read as ISO-8859-1 so each byte maps to one character and the PDF header can be compared
        // as text.
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF-1.4"))
        assertEquals(Intent.ACTION_VIEW, visor.action)
        assertEquals("application/pdf", visor.type)
        app.captura("mis_actas")

        bajarA("Ver el acta")
        compose.onNodeWithText("Ver el acta").performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        // A record without a PDF is reported by toast instead of opening a viewer.
        assertEquals("El acta todavía no tiene PDF. Pídelo en Almacén.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun avisoDeHerramientaAbreLasActas() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Préstamos")
        Robolectric.setupService(FcmService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("evento", "herramienta"); putString("id_acta", "72"); putString("body", "Tienes un acta por firmar")
        }))
        // single() asserts the service posted exactly one notification.
        val aviso = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        app.cerrar()
        // Relaunching with the notification's saved intent stands in for tapping it, and should
        // land on the records screen.
        app.abrir(shadowOf(aviso.contentIntent).savedIntent)
        compose.esperarTexto("Cortadora de precisión extraviada")
    }

    private fun esperarActividad(): Intent {
        var i: Intent? = null
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            // Drains the activities started so far and keeps the first VIEW one. Any other intents
            // pulled before it are consumed and dropped.
            i = generateSequence { shadowOf(app.app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            i != null
        }
        // Never null here, because waitUntil returns only once the lambda has found an intent and
        // throws otherwise.
        return i!!
    }
}
