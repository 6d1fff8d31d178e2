/*
 * Exercises the Radar tab against the fake backend, with location permission granted and a fixed
 * GPS fix. abrirRadar must run first. It sets up the location, stores the session, and keeps the
 * ActivityScenario that marcadores later walks to find the osmdroid MapView. The tests cover list
 * and map modes with their filters, a customer record with a card charge, and a removal request.
 * In that last test the first response is dropped, and the retry must not create a second report.
 */
package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // el radar y sus renglones caben sin desplazar
class RadarTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * useUnmergedTree also finds text inside merged rows, and the call never throws, so it can
     * check absence as well as presence.
     */
    private fun visible(texto: String, substring: Boolean = false) =
        compose.onAllNodesWithText(texto, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * onFirst taps the first match when a label appears more than once.
     */
    private fun tocar(texto: String) = compose.onAllNodesWithText(texto).onFirst().performClick()

    private lateinit var escenario: ActivityScenario<MainActivity>

    /** El técnico con GPS (Zócalo) y sesión abre la pestaña Radar. */
    private fun abrirRadar() {
        // Permission and the last known GPS fix are set before the activity starts. That way the
        // first lookup already finds an 8 m accurate fix with a current timestamp.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4326; longitude = -99.1332; accuracy = 8f; time = System.currentTimeMillis()
        })
        app.guardarSesion("jperez", "campo2024")
        escenario = app.abrir()
        compose.esperarTexto("Radar")
        tocar("Radar")
    }

    /** Los marcadores que pinta el mapa del radar. */
    private fun marcadores(): List<String> {
        var mapa: MapView? = null
        // Searches the view tree depth first. If several maps were present the last one found
        // would be kept, and when none is found the result is an empty list.
        fun buscar(v: View) { if (v is MapView) mapa = v else if (v is ViewGroup) (0 until v.childCount).forEach { buscar(v.getChildAt(it)) } }
        // onActivity runs the search on the main thread, which view access requires.
        escenario.onActivity { buscar(it.window.decorView) }
        // Only Marker overlays count, and their titles are what the test compares.
        return mapa?.overlays.orEmpty().filterIsInstance<Marker>().map { it.title }
    }

    @Test fun radarMuestraLosCercanosEnCadaModoYFiltra() {
        abrirRadar()
        // Filtro inicial: recuperación. El suspendido cercano sale con "Todos"; el de 8 km y el activo nunca.
        compose.esperarTexto("Elena Vargas")
        app.captura("radar")
        assertFalse(visible("Tomás Herrera"))
        tocar("Todos")
        compose.esperarTexto("Tomás Herrera")
        assertTrue(!visible("Rosa Jiménez") && !visible("Luis Ortega"))
        tocar("Lista")
        compose.esperarTexto("Cerca de ti")
        assertTrue(visible("Elena Vargas") && visible("Tomás Herrera"))
        // The Baja filter has no matches here, so the empty message shows and the earlier row is
        // gone.
        tocar("Baja")
        compose.esperarTexto("No hay equipos por recoger.")
        assertFalse(visible("Elena Vargas"))
        tocar("Todos")
        tocar("Mapa")
        compose.waitUntil(10_000) { compose.waitForIdle(); marcadores().size == 2 }
        // The titles must also come in exactly this order.
        assertEquals(listOf("Elena Vargas", "Tomás Herrera"), marcadores())
    }

    @Test fun fichaConDatosPagosYCobroClip() {
        abrirRadar()
        compose.esperarTexto("Elena Vargas")
        tocar("Elena Vargas")
        compose.esperarTexto("Servicio #S-4101")
        tocar("Ver datos")
        compose.esperarTexto("Plan: Fibra 100 · $399.00")
        assertTrue(visible("Tel. 5559876543 (WhatsApp)") && visible("2026-09-01 · $399.00 · Efectivo"))
        tocar("Cobrar con Clip")
        // Matched by substring because the card line carries more text than the brand and last
        // digits.
        compose.esperarTexto("VISA · •••• 4242", substring = true)
        assertFalse(visible("MASTERCARD", substring = true)) // el Clip de otro técnico no sale
        app.captura("radar_clip")
        tocar("Aplicar")
        compose.esperarTexto("Cobro Clip aplicado: $399.00")
        compose.esperarTexto("2026-12-14 10:05 · $399.00 · Clip")
        // The applied charge must also be reflected in the debt line.
        compose.onNodeWithText("Adeudo: $798.00 (3 meses)").assertExists()
        // The used charge must no longer be listed for technician 7. The id is stored as a Double,
        // hence the toInt.
        assertTrue(app.backend.clips.none { (it["id_tecnico"] as Double).toInt() == 7 })
    }

    /** La primera respuesta de la baja se pierde: el reintento lleva la misma llave y no crea otro reporte. */
    @Test fun bajaUnaSolaVezYEquipoRecuperado() {
        // The backend drops the reply to the first removal request, so the screen shows the
        // timeout and the same button is tapped again.
        app.backend.bajasSinRespuesta = 1
        abrirRadar()
        compose.esperarTexto("Elena Vargas")
        tocar("Elena Vargas")
        compose.esperarTexto("Solicitar baja")
        tocar("Solicitar baja")
        compose.esperarTexto("El servidor no respondió a tiempo")
        tocar("Solicitar baja")
        compose.esperarTexto("Baja solicitada: reporte #602")
        // Counting by tipo proves the second tap added no report, and the service's estado must
        // now read BAJA.
        assertEquals(1, app.backend.reportes.count { it["tipo"] == "Baja técnica" })
        assertEquals("BAJA", app.backend.radarServicios.first { it["cliente"] == "Elena Vargas" }["estado"])
        compose.esperarTexto("Marcar equipo recuperado")
        tocar("Marcar equipo recuperado")
        compose.esperarTexto("ZTE F670L")
        app.captura("radar_recuperar")
        tocar("Confirmar")
        // El aviso de la baja lleva acción y queda hasta que se toca; el del equipo espera detrás.
        compose.waitUntil(20_000) { compose.waitForIdle(); app.backend.recuperados.isNotEmpty() }
        // single() asserts exactly one recovery was sent, and its equipos list must hold only
        // 8801.
        val rec = app.backend.recuperados.single()
        assertEquals(listOf(8801), rec["equipos"])
    }
}
