/*
 * Checks the Herramientas screen and the network diagnosis reached from it, with stage 1 turned on
 * in the fake backend's settings. entrarAHerramientas logs in and waits until Room holds the
 * reports saved by Inicio. Only then does it open Herramientas, which reads the current job from
 * Room. abrirConTrabajo reopens a row until its screen shows that job. correrDiagnostico runs the
 * test, taps Compartir and returns the text of the ACTION_SEND intent wrapped in the chooser. The
 * tests search that text for figures and verdicts.
 */
package com.vellanix.apptecs

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Herramientas y el diagnóstico de red contra esta máquina: los destinos de diag_config.php son
 * 127.0.0.1 y el speedtest va al backend de prueba. Aquí no hay /system/bin/ping, así que el
 * diagnóstico cae a la sonda TCP (al puerto del servidor configurado) y el MTU queda sin medir.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiagnosticoTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun entrarAHerramientas(usuario: String, password: String) {
        LlaveroAndroid.instalar()  // la antena guarda ahí sus credenciales
        // Set before the app opens; the classic diagnosis tests run with this stage off.
        app.backend.ajustes["etapa1"] = true
        app.guardarSesion(usuario, password)
        app.abrir()
        compose.esperarTexto("Herramientas")
        // Inicio guarda los reportes en Room al entrar; salir antes cancela esa lectura y
        // Herramientas no tendría trabajo en curso.
        compose.waitUntil(20_000) { compose.waitForIdle(); runBlocking { AppDatabase.get(app.app).reportes().observe().first() }.isNotEmpty() }
        compose.onNodeWithText("Herramientas").performClick()
        compose.esperarTexto("Test de internet")
    }

    private fun hay(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** Toca la fila de Herramientas y espera [texto], que solo muestra la pantalla que abre. */
    private fun abrirFila(titulo: String, texto: String) {
        compose.onNodeWithText(titulo).performClick()
        compose.esperarTexto(texto)
    }

    private fun volver() {
        Espresso.pressBack()
        compose.esperarTexto("Test de internet")
    }

    /**
     * Abre [titulo] hasta que su pantalla ([texto]) lleva el trabajo en curso ([conTrabajo]): Herramientas lo lee de
     * Room cada vez que se muestra y, hasta tenerlo, sus filas van con los ids en 0.
     */
    private fun abrirConTrabajo(titulo: String, texto: String, conTrabajo: () -> Boolean) =
        compose.waitUntil(20_000) { abrirFila(titulo, texto); conTrabajo().also { if (!it) volver() } }

    /** Cada fila abre su pantalla con los ids del trabajo en curso (502, servicio 3002). */
    @Test fun herramientasAbrenSusPantallas() {
        entrarAHerramientas("jperez", "campo2024")
        // The job is in place once the no-job message is absent.
        abrirConTrabajo("Análisis de señal", "Señal del equipo") { !hay("No traes un trabajo en curso") }
        compose.esperarTexto("Carlos Méndez")
        compose.esperarTexto("Calidad del enlace")
        volver()
        abrirFila("Analizador Wi-Fi", "WiFi de la casa")
        volver()
        abrirConTrabajo("Antena", "Reintentar ahora") {
            // For this screen, the job shows up as a backend query for the job's service.
            app.backend.consultas.any { it.startsWith("antena.php?op=servicio&id_servicio=3002") }
        }
        volver()
        compose.onNodeWithText("Test de internet").performClick()
        compose.esperarTexto("Empezar la prueba")
    }

    /** Sin trabajo en curso (mlopez solo tiene uno sin iniciar ni en ruta) los ids van en 0. */
    @Test fun sinTrabajoEnCursoLosIdsSonCero() {
        entrarAHerramientas("mlopez", "fibra2024")
        // This user has no job started or en route, so the screen shows the no-job message right
        // away, without retries.
        abrirFila("Análisis de señal", "No traes un trabajo en curso")
        volver()
        abrirFila("Antena", "Reintentar ahora")
        // With ids at 0, the antenna screen never asks the backend for a service.
        assertTrue(app.backend.consultas.none { it.startsWith("antena.php?op=servicio") })
    }

    private fun correrDiagnostico(): String {
        entrarAHerramientas("jperez", "campo2024")
        compose.onNodeWithText("Test de internet").performClick()
        compose.esperarTexto("Empezar la prueba")
        compose.onNodeWithText("Empezar la prueba").performClick()
        // Waits up to 60 seconds for Compartir, which appears only when the run ends.
        compose.waitUntil(60_000) {
            compose.waitForIdle()
            compose.onAllNodesWithText("Compartir").fetchSemanticsNodes().isNotEmpty()
        }
        app.captura("diagnostico")
        compose.onNodeWithText("Compartir").performClick()
        val shadow = shadowOf(app.app)
        val chooser = generateSequence { shadow.nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val enviar = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser must wrap a plain send intent.
        assertEquals(Intent.ACTION_SEND, enviar.action)
        return enviar.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Una corrida pasa por las etapas contra esta máquina y da el veredicto con lo medido. El
     * teléfono de Robolectric está en datos móviles: el veredicto avisa que no midió la red del cliente.
     */
    @Test fun diagnosticoDaVeredictoYSeComparte() {
        val texto = correrDiagnostico()
        compose.esperarTexto("Se midió la red del teléfono, no la del cliente")
        // Every fragment must appear in the shared text, which doubles as the failure message.
        listOf("Carlos Méndez", "Config v7", "Rx ONU: -21.5 dBm", "DNS local: OK", "HTTP: 200", "VEREDICTO: Servicio operativo")
            .forEach { assertTrue(texto, texto.contains(it)) }
    }

    /** El speedtest baja y sube bytes reales del backend y de ellos salen las cifras. */
    @Test fun speedtestMideLosBytesMovidos() {
        val texto = correrDiagnostico()
        val bajada = Regex("""Descarga: ([0-9.]+) Mbps""").find(texto)!!.groupValues[1].toDouble()
        // " +" accepts one or more spaces after "Subida:", while "Descarga:" expects exactly one.
        val subida = Regex("""Subida: +([0-9.]+) Mbps""").find(texto)!!.groupValues[1].toDouble()
        assertTrue(texto, bajada > 0 && subida > 0)
        // The backend counts uploaded bytes, and at least 1,000,000 must have arrived.
        assertTrue(app.backend.bytesSubidos >= 1_000_000)
        // Fails if no list item contains "de 100 megas".
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("de 100 megas", substring = true))
    }

    /** Con los destinos de internet caídos la etapa de conexión falla y el veredicto lo dice. */
    @Test fun destinoCaidoFallaLaEtapa() {
        listOf("icmp_ref_google_1", "icmp_ref_cloudflare", "icmp_ref_google_2", "speedtest_host")
            .forEach { app.backend.diagConfig[it] = "127.0.0.2" }
        val texto = correrDiagnostico()
        compose.esperarTexto("El módem no tiene internet")
        assertTrue(texto, texto.contains("VEREDICTO: Sin Internet"))
    }
}
