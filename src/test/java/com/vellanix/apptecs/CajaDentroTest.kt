package com.vellanix.apptecs

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CajaDentroTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before fun sinTeselas() {
        Configuration.getInstance().httpProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        app.backend.ajustes["etapa1"] = true
        app.backend.ajustes["mapa_red"] = true
    }

    /** Toque sobre el diagrama en (x, y) dp; x desde el centro. */
    private fun tocarDiagrama(xDesdeCentro: Float, y: Float) =
        compose.onNodeWithContentDescription("Diagrama de la caja").performTouchInput {
            click(Offset(centerX + xDesdeCentro.dp.toPx(), y.dp.toPx()))
        }

    /** Por dentro de NAP-CENTRO-02: el splitter y el cable con sus hilos; un hilo abre el OTDR, que ubica los metros medidos. */
    @Test fun splittersHilosYOtdr() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Mapa de red")
        compose.onNodeWithText("Mapa de red").performClick()
        compose.esperarTexto("cable", substring = true)
        compose.onNodeWithText("Buscar caja o sitio").performTextInput("centro-02")
        compose.esperarTexto("NAP-CENTRO-02 · letrero N02")
        compose.onNodeWithText("NAP-CENTRO-02 · letrero N02").performClick()
        compose.esperarTexto("Caja de 16 · sitio Centro, PON 1/1/2")
        compose.onNodeWithText("Por dentro").performClick()
        compose.waitUntil(20_000) { compose.waitForIdle(); runCatching { compose.onNodeWithContentDescription("Diagrama de la caja").assertExists() }.isSuccess }
        app.captura("caja_dentro")

        // el primer splitter, al centro
        tocarDiagrama(-10f, 68f)
        compose.esperarTexto("Splitter 1:4")
        compose.onNodeWithText("Hilo 1 (azul) del cable hacia NAP-CENTRO-01").assertExists()
        compose.onNodeWithText("Al splitter 1:8 de esta misma caja").assertExists()
        compose.onNodeWithText("Cerrar").performClick()

        // el cable, a la izquierda: a dónde va cada hilo
        tocarDiagrama(-140f, 60f)
        compose.esperarTexto("Cable de 4 hilos")
        compose.onNodeWithText("Va a NAP-CENTRO-01", substring = true).assertExists()
        compose.onNodeWithText("El hilo 1 entra al splitter 1:4.").assertExists()
        compose.onNodeWithText("Los hilos 2 al 4 sin usar.").assertExists()

        compose.onNodeWithText("Hilo 1").performScrollTo().performClick()
        compose.esperarTexto("NAP-CENTRO-02 → NAP-CENTRO-01", substring = true)
        compose.onNodeWithText("Metros").performTextInput("100")
        compose.onNodeWithText("Calcular").performClick()
        compose.esperarTexto("La medición cae a 100 m de NAP-CENTRO-02")
        compose.onNodeWithText("Acceso N02 · hilo 1").assertExists()
    }
}
