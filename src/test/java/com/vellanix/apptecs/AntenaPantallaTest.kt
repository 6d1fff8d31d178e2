package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.antena.CpeDireccion
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToneGenerator

/**
 * Pantalla de antena desde Herramientas, contra las antenas de prueba:
 * sin servicio de antena en el catálogo, la pantalla prueba la MikroTik (API) y luego la
 * Ubiquiti (SSH); las pruebas de Ubiquiti apagan la MikroTik.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AntenaPantallaTest {
    private val app = AppEnPrueba()
    private val antenas = AntenasEnPrueba(app)
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(antenas).around(compose)

    private fun abrirAntena(soloUbiquiti: Boolean = false) {
        if (soloUbiquiti) antenas.mikrotik.close()
        app.backend.ajustes["etapa1"] = true
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Herramientas")
        compose.onNodeWithText("Herramientas").performClick()
        compose.esperarTexto("Antena")
        compose.onNodeWithText("Antena").performClick()
        // La pantalla de la antena (su título) reemplaza al centro de herramientas.
        compose.waitUntil(10_000) { compose.waitForIdle(); !hay("Test de internet") && hay("Antena") }
    }

    /** Espera [cond] avanzando el reloj del hilo principal, donde corren los sondeos y esperas de la pantalla. */
    private fun esperarQue(cond: () -> Boolean) =
        compose.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); compose.waitForIdle(); cond() }

    private fun esperar(texto: String, substring: Boolean = false) {
        esperarQue { hay(texto, substring) }
    }

    private fun hay(texto: String, substring: Boolean = false) =
        compose.onAllNodesWithText(texto, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun tocar(texto: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(texto))
        compose.onNodeWithText(texto).performClick()
    }

    /** 1. Conecta con la antena (MikroTik por la API) y muestra modelo, firmware y enlace. */
    @Test fun conectaYMuestraModeloFirmwareYEnlace() {
        abrirAntena()
        esperar("Conectada a la antena")
        assertTrue(hay("MikroTik RBSXTsq5acD"))
        assertTrue(hay("CPE-Mikrotik"))
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Enlace: Enganchada"))
        assertTrue(hay("Torre Centro"))
        assertTrue(hay("-67 dBm"))
        app.captura("antena_conectada")
    }

    /** 2. Busca las sectoriales del catálogo, engancha la elegida y lo confirma en la antena. */
    @Test fun engancharALaSectorialElegida() {
        abrirAntena(soloUbiquiti = true)
        esperar("Conectada a la antena")
        tocar("Buscar sectoriales")
        esperar("Cerro Norte S2")
        // Mientras sigue el escaneo la fila no engancha: se toca hasta que pregunta.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); compose.waitForIdle()
            if (!hay("¿Enganchar a Cerro Norte S2?")) compose.onAllNodesWithText("Enganchar")[0].performClick()
            hay("¿Enganchar a Cerro Norte S2?")
        }
        compose.onNode(hasText("Enganchar") and hasAnyAncestor(isDialog())).performClick()
        esperarQue { app.backend.eventos.any { it["accion"] == "enganchar" } }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Enganchada a Cerro Norte S2"))
        assertEquals("VLX-NORTE-2", antenas.ubiquiti.torre?.ssid)
        assertTrue("wireless.1.ssid=VLX-NORTE-2" in antenas.ubiquiti.archivos.getValue("flash"))
        assertEquals("ok", app.backend.eventos.last { it["accion"] == "enganchar" }["resultado"])
    }

    /** 3. Alinear: la señal sigue a la antena, con la esperada para la distancia, voz y tonos. */
    @Test fun alinearSigueLaSenalConVozYTonos() {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.438; longitude = -99.131; accuracy = 6f; time = System.currentTimeMillis() })
        abrirAntena(soloUbiquiti = true)
        esperar("Conectada a la antena")
        tocar("Alinear")
        esperar("-55")
        assertTrue(hay("≈", substring = true))
        antenas.ubiquiti.desvioDb = 12
        esperar("-67")
        assertTrue(hay("abajo de lo esperado", substring = true))
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Gira la antena despacio hacia un lado.", shadowOf(tts).lastSpokenText)
        esperarQue { ShadowToneGenerator.getPlayedTones().isNotEmpty() }
        app.captura("antena_alinear")
        compose.onNodeWithText(" Terminar y medir alcance").performClick()
        esperarQue { app.backend.eventos.any { it["accion"] == "alineacion" } }
    }

    /** 4. Salud y router muestran lo leído; configurar desde cero graba la plantilla completa. */
    @Test fun saludRouterYDesdeCero() {
        abrirAntena(soloUbiquiti = true)
        esperar("Conectada a la antena")
        tocar("Más opciones")
        tocar("Revisar salud")
        esperar("Gateway 10.20.0.1")
        assertTrue(hay("0% perdidos", substring = true))
        tocar("Revisar router")
        esperar("192.168.1.100", substring = true)
        tocar("Reconfigurar la antena")
        esperar("SSID de la sectorial")
        compose.onNodeWithText("Grabar").performClick()
        esperar("Configurada desde cero", substring = true)
        val flash = antenas.ubiquiti.archivos.getValue("flash")
        listOf("snmp.status=enabled", "resolv.host.1.name=CLI-501", "wireless.1.ssid=VLX-NORTE-1").forEach { assertTrue(it, it in flash) }
    }

    /** 5. Antena que no responde y clave mala: la pantalla lo dice y «Reintentar ahora» conecta. */
    @Test fun sinAntenaYClaveMalaSeReintenta() {
        val direccion = System.getProperty(CpeDireccion.PROPIEDAD)
        System.setProperty(CpeDireccion.PROPIEDAD, "127.0.0.1:22=1,8728=1")
        abrirAntena(soloUbiquiti = true)
        esperar("No encontré la antena")
        System.setProperty(CpeDireccion.PROPIEDAD, direccion)
        antenas.ubiquiti.clave = "otra"
        compose.onNodeWithText("Reintentar ahora").performClick()
        esperar("La antena no aceptó la contraseña del catálogo")
        antenas.ubiquiti.clave = app.backend.antenaSemilla["creds_ubnt"].let { (it as List<Map<String, String>>).first()["clave"]!! }
        compose.onNodeWithText("Reintentar ahora").performClick()
        esperar("Conectada a la antena")
    }
}
