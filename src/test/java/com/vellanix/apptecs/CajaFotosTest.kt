package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import com.vellanix.apptecs.data.api.Servidor
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CajaFotosTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before fun sinTeselas() {
        // osmdroid no baja teselas en las pruebas: su descarga va a un puerto cerrado.
        Configuration.getInstance().httpProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        app.backend.ajustes["etapa1"] = true
        app.backend.ajustes["mapa_red"] = true
    }

    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); cond() }
    private fun cuantas(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().size

    /** Toca "Tomar foto" y la cámara deja un JPEG en la dirección que le dio la app (cache/photos). */
    private fun tomarFoto() {
        compose.onNodeWithText("Tomar foto").performClick()
        compose.waitForIdle()
        app.responderCamara(File(app.app.cacheDir, "photos"))
    }

    /** Las fotos de la caja; una nueva se sube y se lista; sin red queda pendiente y la cola la envía luego. */
    @Test fun fotosDeLaCaja() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Mapa de red")
        compose.onNodeWithText("Mapa de red").performClick()
        compose.esperarTexto("cable", substring = true)
        compose.onNodeWithText("Buscar caja o sitio").performTextInput("centro-02")
        compose.esperarTexto("NAP-CENTRO-02 · letrero N02")
        compose.onNodeWithText("NAP-CENTRO-02 · letrero N02").performClick()
        compose.esperarTexto("Caja de 16 · sitio Centro, PON 1/1/2")
        compose.onNodeWithText("Fotos").performClick()
        compose.esperarTexto("2026-11-28 10:42 · Luis Ortega")
        app.captura("caja_fotos")

        tomarFoto()
        compose.esperarTexto("Foto subida")
        compose.esperarTexto("· Juan Pérez", substring = true)
        assertEquals("Juan Pérez", app.backend.cajaFotos.getValue("102").first()["subio"])

        // Sin red: queda en la cola y se ve pendiente; con red, la cola la envía y la lista se relee.
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        tomarFoto()
        compose.esperarTexto("Pendiente de enviar")
        compose.esperarTexto("Sin señal", substring = true)
        System.setProperty(Servidor.PROPIEDAD, app.backend.url)
        assertEquals(ListenableWorker.Result.success(), app.drenarCola())
        esperar { cuantas("Pendiente de enviar") == 0 && cuantas("· Juan Pérez") == 2 }
        assertEquals(3, app.backend.cajaFotos.getValue("102").size)
    }
}
