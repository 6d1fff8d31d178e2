/*
 * Covers the guided work screen for report 601 of mlopez: its steps, arrival, location
 * confirmation, and an equipment swap both online and through the offline queue. The device is
 * faked with Robolectric shadows: granted location permissions, a last-known GPS fix, and a camera
 * result delivered to the activity. Outcomes are read on screen and from app.backend. abrirTrabajo
 * stores the ActivityScenario in esc, which tomarFoto needs, so it must run before any photo is
 * taken.
 */
package com.vellanix.apptecs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.local.AppDatabase
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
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
class TrabajoTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)
    /**
     * Set only by abrirTrabajo; reading it before then throws because it is lateinit.
     */
    private lateinit var esc: ActivityScenario<MainActivity>

    /**
     * Finds a backend report by id whatever numeric type the map holds; throws
     * NoSuchElementException if none matches.
     */
    private fun reporte(id: Int) = app.backend.reportes.first { (it["id"] as Number).toInt() == id }

    /** Inicio de la etapa 1 de mlopez: su 601 es el que sigue; "Voy en camino" abre los pasos. */
    private fun abrirTrabajo() {
        app.backend.ajustes["etapa1"] = true
        app.guardarSesion("mlopez", "fibra2024")
        esc = app.abrir()
        compose.esperarTexto("Sigue")
        compose.onNodeWithText("Voy en camino").performClick()
        // La ruta iniciada al abrir ya quedó en los pasos.
        esperarSiguiente("Llegada al domicilio")
    }

    /** Permiso de ubicación y un fix de GPS junto al pin del domicilio, con [precision] en metros. */
    private fun gps(precision: Float) {
        // Grants both location permissions and sets a fresh last-known GPS fix near the pin. Only
        // the accuracy varies between calls: 8 m passes, 200 m is rejected.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.4301; longitude = -99.1301; accuracy = precision; time = System.currentTimeMillis() })
    }

    /** El paso [titulo] es el marcado como siguiente. */
    private fun esperarSiguiente(titulo: String) =
        esperar { compose.onAllNodes(hasText("Siguiente") and hasAnySibling(hasText(titulo))).fetchSemanticsNodes().isNotEmpty() }

    /** Toca [texto] en la lista de pasos, bajando hasta él; por su acción de clic, que un aviso puede taparlo. */
    private fun tocar(texto: String) {
        // The target must carry both the text and a click action, so a plain label with the same
        // text is not the node clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(texto))
        compose.onNode(hasText(texto) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * waitForIdle inside the condition lets Compose settle between checks. The 30-second limit is
     * longer than the 10 seconds used in the other test classes.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); cond() }

    /** Espera [texto] pasando el hilo principal: la hoja recibe su stock (y el aviso) fuera del estado de Compose. */
    private fun ver(texto: String) = esperar { compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun pasosConElSiguienteMarcadoYLlegada() {
        gps(8f)
        abrirTrabajo()
        app.captura("trabajo_pasos")
        tocar("Llegué al domicilio")
        // Tras recargar, la llegada queda hecha y la ubicación (opcional) no detiene: siguen las fotos.
        esperarSiguiente("Fotos de evidencia")
        compose.esperarTexto("Llegó", substring = true)
        assertTrue(compose.onAllNodesWithText("Llegué al domicilio").fetchSemanticsNodes().isEmpty())
    }

    /** Desde la tarjeta "sigue" la ruta se inicia al abrir; el reporte queda en curso en Inicio. */
    @Test fun voyEnCaminoIniciaLaRutaYMuestraLosPasos() {
        abrirTrabajo()
        // Opening from the card must already have stamped fecha_en_ruta on the backend report.
        assertTrue(reporte(601)["fecha_en_ruta"] != null)
        compose.onNode(hasText("Salir hacia el domicilio") and hasAnySibling(hasContentDescription("Hecho"))).assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("En curso")
        compose.onNodeWithText("Roberto Díaz").assertExists()
    }

    /** La ubicación con precisión mala la rechaza el servidor y se ve su motivo; con buena queda hecha. */
    @Test fun confirmarUbicacionPideBuenaPrecision() {
        gps(200f)
        abrirTrabajo()
        tocar("Confirmar ubicación")
        // The 200 m fix is rejected with its rounded metres. The fix is then replaced by an 8 m
        // one and the same step is tapped again.
        ver("Precisión de 200 m: espera a que mejore el GPS")
        gps(8f)
        tocar("Confirmar ubicación")
        ver("Ubicación confirmada")
        esperar { compose.onAllNodesWithText("Confirmar ubicación").fetchSemanticsNodes().isEmpty() }
        // The stored precision is a Double, so the expected value is 8.0, not 8.
        assertEquals(8.0, app.backend.ubicacionesConfirmadas.getValue(601)["precision_m"])
    }

    /** Reparación ya en el domicilio: la hoja de cambio de equipo lista motivos y stock; falta la foto. */
    private fun hastaLaHojaDeCambio() {
        val r = reporte(601)
        // Replaces report 601 in the backend list with a copy whose tipo_id is 7.0, before the app
        // loads it. The copy keeps the original's index.
        app.backend.reportes[app.backend.reportes.indexOf(r)] = r + ("tipo_id" to 7.0)
        gps(8f)
        abrirTrabajo()
        tocar("Llegué al domicilio")
        esperarSiguiente("Fotos de evidencia")
        tocar("Cambiar equipo")
        ver("ONU ZTE F670L")
        compose.onNodeWithText("Equipo dañado").performClick()
        compose.onNodeWithText("ONU ZTE F670L").performClick()
        tomarFoto()
        ver("Foto lista ✓")
    }

    /** La cámara (TakePicturePreview) devuelve una miniatura. */
    private fun tomarFoto() {
        // Clicks Tomar foto and idles so the camera intent is started. Then, on the activity, it
        // answers that intent with RESULT_OK and a 40×30 bitmap in the data extra, the shape of a
        // TakePicturePreview result.
        compose.onNodeWithText("Tomar foto").performClick()
        compose.waitForIdle()
        esc.onActivity { a: Activity ->
            val s = shadowOf(a)
            s.receiveResult(s.nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        }
    }

    @Test fun cambiarEquipoConMotivoFotoYEquipoNuevo() {
        hastaLaHojaDeCambio()
        compose.onNodeWithText("Cambiar").performClick()
        ver("Cambio de equipo guardado")
        val cambio = app.backend.cambiosEquipo.single()
        // The backend must have received the key danado for the Equipo dañado reason and 9701 as
        // the id of the chosen unit.
        assertEquals(listOf("danado", 9701), listOf(cambio["motivo"], cambio["idequipo"]))
        assertTrue(app.backend.fotosSubidas.getValue(cambio["foto"] as String).isNotEmpty())
        // El detalle, pestaña Equipos: el equipo nuevo en lugar del anterior.
        compose.onNodeWithContentDescription("Ver detalle").performClick()
        compose.esperarTexto("Folio #601")
        compose.onAllNodesWithText("Equipos").onFirst().performClick()
        // Retries the scroll for up to 20 seconds until a node containing ZTE F670L exists, since
        // the tab's content arrives after the click.
        compose.waitUntil(20_000) { compose.waitForIdle(); runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("ZTE F670L", substring = true)) }.isSuccess }
        assertTrue(compose.onAllNodesWithText("Huawei HG8145V5").fetchSemanticsNodes().isEmpty())
    }

    /** Sin red el cambio queda en la cola (con su foto) y el drenado lo envía una sola vez. */
    @Test fun cambioDeEquipoSinRedSeEncolaYSeEnvia() {
        hastaLaHojaDeCambio()
        // Opens a socket on a free port and closes it at once, so the URL points at a port nothing
        // listens on and every request from the app fails to connect.
        val puerto = ServerSocket(0).use { it.localPort }
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:$puerto/")
        compose.onNodeWithText("Cambiar").performClick()
        ver("Cambio de equipo guardado")
        val cola = runBlocking { AppDatabase.get(app.app).pendingActions().all() }
        assertEquals("cambiar_equipo", cola.single().kind)
        assertTrue(app.backend.cambiosEquipo.isEmpty())
        // Points the app back at the backend, then drains the queue directly. Success, exactly one
        // recorded change and an empty table show the action was sent once.
        System.setProperty(Servidor.PROPIEDAD, app.backend.url)
        assertEquals(ListenableWorker.Result.success(), app.drenarCola())
        assertEquals(9701, app.backend.cambiosEquipo.single()["idequipo"])
        assertTrue(runBlocking { AppDatabase.get(app.app).pendingActions().all() }.isEmpty())
    }
}
