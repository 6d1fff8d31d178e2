/*
 * Covers the evidence, comments, signature and closed-report parts of report 502's detail, under
 * Robolectric against AppEnPrueba's fake backend. abrirPestana logs in, opens the report from
 * Inicio and scrolls the tab strip to the requested tab. tocar then clicks through semantics
 * actions, because a floating notice covers the bottom of the screen. ubicacion grants location
 * and seeds the last GPS fix, and fotoDe drives the camera flow, so each test controls where a
 * photo was taken. Each test checks both the screen and what the backend stored: evidence fields,
 * stamped uploads, labels, comments and signatures.
 */
package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.local.AppDatabase
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EvidenciasFirmaTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** jperez abre el reporte 502 (en sitio) desde Inicio y entra a la pestaña [pestana]. */
    private fun abrirPestana(pestana: String) {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.tocarTarjeta("Carlos Méndez")
        compose.esperarTexto("Folio #", substring = true)
        // Las pestañas del detalle se desplazan: la pedida puede estar fuera de la pantalla.
        compose.onAllNodesWithText(pestana).onFirst().performScrollTo().performClick()
    }

    /** Toca por la acción de clic: el aviso flotante del trabajo en curso tapa la parte de abajo. */
    private fun tocar(texto: String) {
        // Scrolls the list first so the node exists. The click itself goes through the semantics
        // action and ignores whatever covers the node.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto))
        compose.onNodeWithText(texto).performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun esperar(cond: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); cond() }
    /**
     * True if any node holds the text; sub switches to substring matching.
     */
    private fun visible(texto: String, sub: Boolean = false) = compose.onAllNodesWithText(texto, substring = sub).fetchSemanticsNodes().isNotEmpty()

    private fun ubicacion(lat: Double) {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = -99.13; accuracy = 8f; time = System.currentTimeMillis() })
    }

    private fun fotoDe(campo: String): ByteArray {
        tocar(campo)
        compose.onNodeWithText("Cámara").performClick()
        compose.waitForIdle()
        // Lets the camera intent launch, then has responderCamara answer it using the folder where
        // evidence photos are kept. The returned bytes are later compared with what was uploaded.
        return app.responderCamara(File(app.app.filesDir, "evidencias"))
    }

    @Test fun fotoDeEvidenciaSeSellaSubeYAvisaSiEstaLejos() {
        // 19.4301 places the first photo next to the pin, so no distance warning is expected for
        // it.
        ubicacion(19.4301)
        abrirPestana("Evidencias")
        // La etiqueta de la caja va arriba: se baja hasta el campo cuando la rejilla ya cargó.
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Fachada *")) }.isSuccess }
        app.captura("evidencias")
        val tomada = fotoDe("Fachada *")
        compose.esperarTexto("Foto subida")
        compose.esperarTexto("Lista ✓")
        val recibida = app.backend.evidenciasRecibidas.single()
        // Only these three form fields are compared here; lat is checked separately.
        assertEquals(mapOf("id_reporte" to "502", "campo" to "fachada", "origen" to "camara"), recibida.filterKeys { it in setOf("id_reporte", "campo", "origen") })
        assertEquals("19.4301", recibida["lat"])
        // Sellada: lo subido ya no es el JPEG que dejó la cámara.
        val subida = app.backend.fotosSubidas.getValue(app.backend.fotosEvidencia.getValue("502").getValue("fachada"))
        // Compared with the camera bytes read as UTF-8 text: a non-empty upload that differs means
        // the image was changed before sending.
        assertTrue(subida.isNotEmpty() && subida != String(tomada, Charsets.UTF_8))

        // A más de 150 m del pin del domicilio.
        ubicacion(19.44)
        fotoDe("Módem *")
        // El aviso va arriba de la rejilla.
        esperar { compose.onNode(hasScrollToNodeAction()).performScrollToIndex(0); visible("m del domicilio", sub = true) }
        assertTrue(visible("La foto se tomó a 1112 m del domicilio"))
        app.captura("evidencias_lejos")
    }

    @Test fun etiquetaDeLaCajaSeGuarda() {
        abrirPestana("Evidencias")
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Etiqueta de la caja")) }.isSuccess }
        // The label field is the only editable node, so onNode matches it alone.
        compose.onNode(hasSetTextAction()).performTextInput("17")
        tocar("Guardar")
        compose.esperarTexto("Etiqueta 17 guardada")
        // Labels are stored under the service id, which is 3002 for this report.
        assertEquals(17, app.backend.etiquetas[3002])
    }

    @Test fun sinSenalLaFotoQuedaEnCola() {
        abrirPestana("Evidencias")
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Fachada *")) }.isSuccess }
        // Shutting the backend makes the upload fail, so the photo has to go to the queue.
        app.backend.close()
        fotoDe("Fachada *")
        compose.esperarTexto("Sin señal", substring = true)
        compose.esperarTexto("En cola")
        // The first emission of the queue flow is its current contents. Exactly one row of kind
        // evidencia must name the field in its JSON body.
        val cola = runBlocking { AppDatabase.get(app.app).pendingActions().observeAll().first() }
        assertEquals("fachada", JSONObject(cola.single { it.kind == "evidencia" }.bodyJson!!).getString("campo"))
    }

    @Test fun bitacoraMuestraComentariosYAgregaUnoConFoto() {
        abrirPestana("Reporte")
        compose.esperarTexto("El cliente reporta que no tiene servicio desde ayer")
        compose.onNodeWithText("Agregar comentario").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction()).performTextInput("Cambié el conector de la roseta")
        compose.onNodeWithText("Cámara").performClick()
        compose.waitForIdle()
        // Comment photos go to cacheDir/photos, not to the evidence folder.
        app.responderCamara(File(app.app.cacheDir, "photos"))
        compose.esperarTexto("1 foto lista")
        compose.onNodeWithText("Enviar").performClick()
        // Waits for that text to go away before checking the list.
        esperar { !visible("Agregar evidencia") }
        // La bitácora se recarga tras enviar: se baja hasta el nuevo cuando ya está en la lista.
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Cambié el conector de la roseta")) }.isSuccess }
        // The last comment the backend holds for 502 is the one just sent, with its author and one
        // photo.
        val nuevo = app.backend.comentarios.getValue("502").last()
        assertEquals("Juan Pérez", nuevo["autor"])
        assertEquals(1, (nuevo["fotos"] as List<*>).size)
        app.captura("reporte_bitacora")
    }

    @Test fun firmaPideLasFotosQueFaltanYLuegoSeDibujaYSeEnvia() {
        abrirPestana("Reporte")
        compose.esperarTexto("Capturar firma del cliente")
        tocar("Capturar firma del cliente")
        compose.esperarTexto("Faltan fotos para firmar")
        // Both required photos are listed as missing, since none has been uploaded yet.
        assertTrue(visible("• Fachada") && visible("• Módem"))
        // Las fotos obligatorias ya subidas (por ejemplo desde otro teléfono).
        app.backend.fotosEvidencia["502"] = mutableMapOf("fachada" to "fotos/evidencias/450_fachada.jpg", "modem" to "fotos/evidencias/450_modem.jpg")
        tocar("Capturar firma del cliente")
        compose.esperarTexto("Pide al cliente que firme dentro del recuadro")
        // The send button stays disabled until something is drawn.
        compose.onNodeWithText("Enviar firma").assertIsNotEnabled()
        // Draws one stroke across the pad, in pixels relative to the node.
        compose.onNode(hasContentDescription("Área de firma")).performTouchInput { swipe(Offset(40f, 60f), Offset(300f, 160f)) }
        compose.onNodeWithText("Enviar firma").performClick()
        compose.esperarTexto("Firmado ✓")
        assertTrue(visible("Re-firmar cliente"))
        assertTrue(app.backend.firmas["502"]!!.endsWith(".png"))
        // PNG files start with a signature containing the letters "PNG", which the uploaded
        // content must include.
        assertTrue(app.backend.fotosSubidas.getValue(app.backend.firmas.getValue("502")).contains("PNG"))
    }

    @Test fun reporteCerradoDelServicioSeAbreDeSoloLectura() {
        abrirPestana("Reporte")
        // Al final de la bitácora: se baja hasta que aparece.
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Reportes cerrados del servicio (1)")) }.isSuccess }
        tocar("Reportes cerrados del servicio (1)")
        tocar("#450 · Falla de servicio")
        compose.esperarTexto("Reporte #450")
        compose.esperarTexto("Fachada ✓")
        // La foto tiene su tamaño y la etiqueta se lee a su lado, no en una columna angosta.
        val foto = compose.onNodeWithContentDescription("Fachada").getBoundsInRoot()
        val etiqueta = compose.onNodeWithText("Fachada ✓").getBoundsInRoot()
        // Bounds are in dp: the label must start at or to the right of the photo's right edge and
        // be wider than 40 dp.
        assertTrue(etiqueta.left >= foto.right && etiqueta.right - etiqueta.left > 40.dp)
        compose.onNodeWithContentDescription("Firma del cliente").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Módem ✓"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Conector dañado en la roseta, se cambió"))
        assertTrue(visible("COMENTARIOS (1)"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Imprimir (próximamente)"))
        // The print button is shown but disabled.
        compose.onNodeWithText("Imprimir (próximamente)").assertIsNotEnabled()
        app.captura("historico")
    }
}
