/*
 * Checks the live event channel end to end. A TiempoReal server over the same backend is given to
 * the app through a system property. The test logs in and waits for the technician's channel to
 * open, pushes a new report through it, then logs out and waits for the channel to close.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.TiempoReal
import com.vellanix.apptecs.data.api.Servidor
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Eventos en tiempo real: el canal del técnico se abre con la sesión y se cierra al salir. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TiempoRealTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun reporteAsignadoPorElCanalRefrescaLaListaYSalirCierraLaConexion() = TiempoReal(app.backend).use { ws ->
        System.setProperty(Servidor.PROPIEDAD, ws.url)
        app.abrir()
        compose.iniciarSesion("jperez", "campo2024")
        compose.esperarTexto("Ana Ruiz")
        // Passes only when exactly one channel is open and its value is tecnico:7.
        compose.waitUntil(10_000) { compose.waitForIdle(); ws.abiertas.values.toList() == listOf("tecnico:7") }

        // The pushed report copies report 501 and overrides only id and cliente. The lookup
        // compares against 501.0, so it matches only when the ids are stored as Double.
        ws.asignarReporte(app.backend.reportes.first { it["id"] == 501.0 } + mapOf("id" to 504.0, "cliente" to "Pablo Soto"))
        compose.esperarTexto("Pablo Soto")

        compose.onNodeWithText("Perfil").performClick()
        // Las secciones del perfil llegan juntas (con ellas la tarjeta del día) y alargan la lista: hasta
        // entonces la fila de salida se mueve y un toque puede caer en lo que quedó debajo.
        compose.esperarTexto("Mi día")
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Cerrar sesión")) }.isSuccess
        }
        compose.onNodeWithText("Cerrar sesión").performClick()
        compose.esperarTexto("Entrar")
        compose.waitUntil(10_000) { compose.waitForIdle(); ws.abiertas.isEmpty() }
    }
}
