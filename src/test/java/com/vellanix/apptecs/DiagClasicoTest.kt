/*
 * Runs the classic network diagnosis from the Diag tab under Robolectric and checks the per-layer
 * cards, the verdict, and the text shared through the system chooser. correrDesdeLaPestana logs
 * in, opens the tab, waits for the client detected by IP and starts one run. It then waits up to
 * 60 seconds for the verdict card. ver scrolls the list until a label exists; it is used both to
 * assert that a card is there and to bring a button within reach.
 */
package com.vellanix.apptecs

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Diagnóstico clásico (etapa 1 apagada): la pestaña Diag con sus tarjetas por capa, contra esta
 * máquina (diag_config.php da 127.0.0.1 y el speedtest va al backend de prueba).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiagClasicoTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Baja por la lista hasta [texto]. */
    private fun ver(texto: String) = compose.waitUntil(20_000) {
        // Polls for up to 20 seconds; performScrollToNode throws while no item contains the text,
        // which counts as "not yet".
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto, substring = true)) }.isSuccess
    }

    /** Entra como jperez, abre la pestaña Diag (ya con el cliente detectado por la IP) y corre una vez. */
    private fun correrDesdeLaPestana() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Diag")
        compose.onNodeWithText("Diag").performClick()
        compose.esperarTexto("Carlos Méndez")
        compose.onNodeWithText("Iniciar diagnóstico").performClick()
        // A full run can take a long time; the verdict card appearing marks its end.
        compose.waitUntil(60_000) {
            compose.waitForIdle()
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Veredicto")) }.isSuccess
        }
    }

    /** Una corrida llena las tarjetas de cada capa, da el veredicto y se comparte como texto. */
    @Test fun corridaClasicaDaVeredictoYTarjetasPorCapa() {
        correrDesdeLaPestana()
        compose.esperarTexto("Servicio operativo")
        listOf("L1 Local · Datos móviles", "L3 Red · Conectividad", "L4 Transporte", "L7 Aplicación", "HTTP HEAD speedtest",
            "L1 Cliente · Planta externa", "-21.5 dBm", "Velocidad", "Descarga").forEach(::ver)
        app.captura("diagnostico_clasico")

        ver("Compartir")
        compose.onNodeWithText("Compartir").performClick()
        // Pulls started intents one by one until it reaches the chooser. generateSequence ends at
        // null, so first throws if no chooser was started.
        val chooser = generateSequence { shadowOf(app.app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val texto = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is also the failure message, so a failing run shows what was actually
        // shared.
        assertTrue(texto, texto.contains("VEREDICTO: Servicio operativo") && texto.contains("Carlos Méndez"))
    }

    /** En datos móviles la siguiente corrida pide confirmar; cancelada, lo medido queda con el aviso. */
    @Test fun enDatosMovilesPideConfirmarYSePuedeCancelar() {
        correrDesdeLaPestana()
        ver("Iniciar diagnóstico")
        // It is the second run from the same screen that asks for confirmation on mobile data.
        compose.onNodeWithText("Iniciar diagnóstico").performClick()
        compose.esperarTexto("Estás en datos móviles")
        compose.onNodeWithText("Correr con datos").performClick()
        compose.esperarTexto("Cancelar diagnóstico")
        compose.onNodeWithText("Cancelar diagnóstico").performClick()
        compose.esperarTexto("Diagnóstico cancelado", substring = true)
        // A cancelled run leaves no verdict card.
        assertEquals(0, compose.onAllNodes(hasText("Veredicto")).fetchSemanticsNodes().size)
    }
}
