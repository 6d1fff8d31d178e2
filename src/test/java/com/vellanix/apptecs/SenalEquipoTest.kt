/*
 * Checks the equipment-signal screen, opened the way a tapped notification would open it:
 * MainActivity is started with a route in AppNotifier.EXTRA_RUTA. Each test picks a service and
 * report pair whose device in the fake backend differs. The cases are a radio antenna read in
 * plain words, a fiber terminal that fails first and is read again through Reintentar, an unknown
 * MAC, and a jump to the live monitor.
 */
package com.vellanix.apptecs

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.notif.AppNotifier
import com.vellanix.apptecs.ui.navigation.Routes
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SenalEquipoTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Entra con sesión y abre la señal del equipo del trabajo por su ruta (como la abre un aviso tocado). */
    private fun abrirSenal(idServicio: Int, idReporte: Int) {
        app.guardarSesion("jperez", "campo2024")
        // Routes.senal builds the route from both ids. The session is stored before abrir, so no
        // login screen appears.
        app.abrir(Intent(app.app, MainActivity::class.java).putExtra(AppNotifier.EXTRA_RUTA, Routes.senal(idServicio, idReporte)))
    }

    /** La antena del cliente (RF) se lee en palabras sencillas. */
    @Test fun senalDeLaAntenaEnPalabras() {
        abrirSenal(3002, 502)
        compose.esperarTexto("Calidad del enlace")
        app.captura("senal_rf")
        compose.onNodeWithText("En línea").assertExists()
        compose.onNodeWithText("desde hace 3d 4h").assertExists()
        compose.onNodeWithText("Regular").assertExists()
        compose.onNodeWithText("91%").assertExists()
    }

    /** Si el equipo no contesta, Reintentar lo vuelve a leer: la ONT de fibra con su potencia. */
    @Test fun reintentarLeeLaFibra() {
        // The monitor is switched off before the screen opens so the first read fails, then
        // switched back on so Reintentar succeeds.
        app.backend.monitorCaido = true
        abrirSenal(3001, 501)
        compose.esperarTexto("No se pudo leer")
        app.backend.monitorCaido = false
        compose.onNodeWithText("Reintentar").performClick()
        // The fiber reading must show its optical power and that it was read just now.
        compose.esperarTexto("-21.4 · leída ahora")
        compose.onNodeWithText("En línea").assertExists()
        compose.onNodeWithText("Buena").assertExists()
    }

    /** Un equipo cuya MAC no tiene lecturas muestra el aviso de que no hay nada que leer. */
    @Test fun macDesconocidaMuestraAviso() {
        abrirSenal(3003, 503)
        compose.esperarTexto("Este servicio no tiene un equipo que se pueda leer desde aquí.")
    }

    /** Desde la señal se abre el monitor en vivo con las lecturas de esa MAC. */
    @Test fun monitorDesdeLaSenal() {
        abrirSenal(3002, 502)
        compose.esperarTexto("Calidad del enlace")
        // The button sits below the visible area, so the scrollable container is scrolled to it
        // before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Ver en vivo (B8:69:F4:AA:30:02)"))
        compose.onNodeWithText("Ver en vivo (B8:69:F4:AA:30:02)").performClick()
        // Waiting for the dBm value makes sure live readings have arrived before the capture and
        // the remaining checks.
        compose.esperarTexto("Monitor en vivo")
        compose.esperarTexto("-68 dBm")
        app.captura("monitor")
        compose.onNodeWithText("B8:69:F4:AA:30:02").assertExists()
        compose.onNodeWithText("130 Mbps").assertExists()
        compose.onNodeWithText("AP-NORTE-1").assertExists()
    }
}
