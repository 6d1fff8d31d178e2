/*
 * Drives the network-fault screens end to end under Robolectric with Compose, against the test app
 * harness and its test backend. Each test first stores a session, and optionally backend settings.
 * It then launches the app either from the home screen or by handing a data message to the push
 * service and opening the notification that service posts. Assertions mix on-screen text checks
 * with direct reads of the backend's records and of the local pending-actions table. Closing the
 * backend mid-test cuts the app off from it, so the steps after that check offline behaviour.
 */
package com.vellanix.apptecs

import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.notif.FcmService
import com.vellanix.apptecs.ui.incidencias.MSG_SIN_SENAL
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IncidenciasTest {
    /**
     * app is the outer rule, so its setup runs before the compose rule and its teardown after; the
     * empty compose rule launches nothing and attaches to whatever activity app.abrir() starts.
     */
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Substring match, so text that is only part of a longer label still counts; true when at
     * least one node matches.
     */
    private fun visible(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 10 seconds and lets Compose go idle before each check; on timeout it fails
     * instead of returning false.
     */
    private fun esperarQue(condicion: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condicion() }

    /** Con la etapa 1: Inicio → Fallas de red. */
    private fun abrirListaEtapa1() {
        // Must be set before launch so the home screen offers the network-faults entry.
        app.backend.ajustes["etapa1"] = true
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        // The entry is found by content description rather than by text.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Fallas de red").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Fallas de red").performClick()
        compose.esperarTexto("Caída del nodo Centro")
    }

    /** El aviso incidencia_asignada, tocado: abre el detalle clásico de la falla. */
    private fun abrirDesdeAviso(id: Int) {
        app.guardarSesion("jperez", "campo2024")
        // Builds the message from a plain data bundle and hands it straight to the service instead
        // of going through the messaging SDK; the id travels as a string.
        Robolectric.setupService(FcmService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("evento", "incidencia_asignada"); putString("id_incidencia", "$id"); putString("titulo_inc", "Falla $id")
        }))
        // single() fails if the service posted no notification or more than one.
        val aviso = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Launches with the intent stored in the notification's tap action, as a tap on the
        // notification would.
        app.abrir(shadowOf(aviso.contentIntent).savedIntent)
    }

    @Test fun fallasAbiertasYLaQueQuedoPorEnviar() {
        abrirListaEtapa1()
        app.captura("incidencias")
        assertTrue(visible("Atenuación alta en sector Norte"))
        // Only open faults are listed, so this one must be absent.
        assertTrue(!visible("Corte de fibra Av. Reforma"))
        // Sin señal, el avance queda en el teléfono y la lista lo muestra por enviar.
        compose.onNodeWithText("Atenuación alta en sector Norte").performClick()
        compose.esperarTexto("Sin avances todavía")
        // Closed after the detail has loaded and before sending, so the note cannot reach the
        // server.
        app.backend.close()
        compose.onNodeWithText("Agregar avance").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Revisé el splitter")
        compose.onNodeWithText("Enviar avance").performClick()
        compose.esperarTexto("Guardado en tu teléfono", substring = true)
        compose.esperarTexto("Por enviar · Nota")
        compose.onNodeWithContentDescription("Regresar").performClick()
        compose.esperarTexto("Caída del nodo Centro")
        // Back on the list, the queued note shows with its pending label and its text.
        assertTrue(visible("Por enviar · Nota") && visible("Revisé el splitter"))
    }

    @Test fun detalleClasicoDesdeElAviso() {
        abrirDesdeAviso(41)
        compose.esperarTexto("Caída del nodo Centro")
        app.captura("incidencia")
        assertTrue(visible("Apoyo: Juan Pérez, María López"))
        assertTrue(visible("Sin luz en la NAP-12, conector quemado") && visible("Diagnóstico"))
        // The last entry is below the fold, so the scrollable container is scrolled to it before
        // the author label is checked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Falla detectada por el monitor de red"))
        assertTrue(visible("Sistema"))
    }

    @Test fun detalleEtapa1AbreLaFotoAPantallaCompleta() {
        abrirListaEtapa1()
        compose.onNodeWithText("Caída del nodo Centro").performClick()
        compose.esperarTexto("Sin luz en la NAP-12, conector quemado")
        assertTrue(visible("Avances") && visible("Responsable: Juan Pérez"))
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription("Foto del avance"))
        compose.onNodeWithContentDescription("Foto del avance").performClick()
        compose.onNodeWithContentDescription("Foto ampliada").assertExists()
        compose.onNodeWithContentDescription("Cerrar").performClick()
        esperarQue { compose.onAllNodesWithContentDescription("Foto ampliada").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun actividadConFotoSeEnviaYSeCorrigeSoloEnLinea() {
        abrirDesdeAviso(42)
        compose.esperarTexto("Agregar actividad")
        // Searches the unmerged tree so the text node itself is found even if it is merged into a
        // clickable parent.
        compose.onNodeWithText("Agregar actividad", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Descripción").performTextInput("Cambié el conector")
        tomarFoto()
        // The photo counter confirms that the returned photo was attached.
        compose.esperarTexto("1 de 6 fotos")
        compose.onNodeWithText("Enviar").performClick()
        // Waits until the form has closed and the new activity shows in the timeline.
        esperarQue { !visible("Descripción") && visible("Cambié el conector") }
        // The id is compared with the Double 42.0, so only a record whose id is stored as a Double
        // matches.
        val c = app.backend.incidencias.first { it["id"] == 42.0 }["timeline"] as List<*>
        val fotos = (c.single() as Map<*, *>)["fotos"] as List<*>
        assertEquals(1, fotos.size)
        // The photo in the timeline entry must be one that the backend recorded as uploaded.
        assertTrue(fotos.single() as String in app.backend.fotosSubidas)
        // La propia se corrige en línea; sin señal no se encola.
        compose.onNodeWithContentDescription("Corregir").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Cambié el conector y la roseta")
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto("corregida", substring = true)
        assertTrue(visible("Cambié el conector y la roseta"))
        // With the backend closed, the second correction must end in the no-signal message.
        app.backend.close()
        compose.onNodeWithContentDescription("Corregir").performClick()
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto(MSG_SIN_SENAL)
        // The pending-actions table is still empty, so offline corrections are refused rather than
        // queued.
        assertTrue(runBlocking { AppDatabase.get(app.app).pendingActions().observeAll().first() }.isEmpty())
    }

    /** La cámara devuelve una foto en la ruta que le pidió la app. */
    private fun tomarFoto() {
        compose.onNodeWithText("Tomar foto").performClick()
        // Lets the camera request go out before the test answers it.
        compose.waitForIdle()
        app.responderCamara(File(app.app.cacheDir, "photos"))
    }
}
