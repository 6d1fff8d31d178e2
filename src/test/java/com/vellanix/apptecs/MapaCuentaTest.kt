/*
 * Exercises the Map and Account tabs of a report detail under Robolectric with Compose, against
 * the test backend. abrir() stores a session, cuts the device network so osmdroid fetches no
 * tiles, launches through an activity scenario and opens the chosen tab. The scenario is kept so
 * that the map view can be found in the activity's view tree and its markers, polylines and centre
 * read directly. Server-side effects are checked by re-reading the service record from the backend
 * after each action. Main-looper time is advanced by hand where GPS retries or tap confirmation
 * depend on it.
 */
package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.ui.detalle.tabs.mapa.MapaRutaView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Pestañas Mapa y Cuenta del detalle (reporte 503 de jperez, servicio 3003). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Pantalla de teléfono alta: las tarjetas del mapa dejan libre la mitad de abajo.
@Config(qualifiers = "w360dp-h800dp")
class MapaCuentaTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)
    /**
     * Set by abrir(); mapa() needs it and fails with a null error if no detail has been opened
     * yet.
     */
    private var escenario: ActivityScenario<MainActivity>? = null

    /**
     * Re-read from the backend on every access, so assertions see the changes the app made. The
     * Number cast accepts the id whether it is stored as Int or Double, and first() fails if the
     * service is missing.
     */
    private val servicio get() = app.backend.serviciosMapa.first { (it["id_servicio"] as Number).toInt() == 3003 }

    /** Desde el arranque con sesión: reporte de Lucía Torres, pestaña [tab]. */
    private fun abrir(tab: String) {
        // Sin red para osmdroid (no baja teselas); la app habla con el backend de prueba igual.
        shadowOf(app.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.guardarSesion("jperez", "campo2024")
        escenario = app.abrir()
        compose.esperarTexto("Lucía Torres")
        compose.onNodeWithText("Lucía Torres").performClick()
        compose.esperarTexto("Folio #", substring = true)
        // Las pestañas del detalle se desplazan: la pedida puede estar fuera de la pantalla.
        compose.onAllNodesWithText(tab).onFirst().performScrollTo().performClick()
    }

    private fun esperar(cond: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); cond() }

    private fun mapa(): MapaRutaView {
        var v: MapaRutaView? = null
        // Depth-first walk of the view tree. It does not stop at a match, so if several map views
        // exist the last one visited wins.
        fun buscar(x: View) { if (x is MapaRutaView) v = x else if (x is ViewGroup) (0 until x.childCount).forEach { buscar(x.getChildAt(it)) } }
        escenario!!.onActivity { buscar(it.window.decorView) }
        // Throws until the map view is attached, which the first map test absorbs with runCatching
        // while it polls.
        return v!!
    }

    /**
     * Null when no marker has that title, so callers can poll for a marker to appear.
     */
    private fun marcador(titulo: String) = mapa().overlays.filterIsInstance<Marker>().firstOrNull { it.title == titulo }

    /** Pasa el tiempo del hilo principal (reintentos del GPS, confirmación de un toque). */
    private fun pasar(ms: Long) = repeat((ms / 500).toInt()) { ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); compose.waitForIdle() }

    @Test fun mapaMuestraCasaNapYRutaGuardada() {
        abrir("Mapa")
        // runCatching swallows the failure from mapa() until the view is attached.
        esperar { runCatching { marcador("OLT1-13-1") }.getOrNull() != null }
        val casa = marcador("Cliente")!!
        assertEquals(19.43, casa.position.latitude, 1e-6)
        // La ruta guardada: NAP → punto intermedio → casa.
        val ruta = mapa().overlays.filterIsInstance<Polyline>().first { it.actualPoints.size == 3 }
        assertEquals(19.4305, ruta.actualPoints[1].latitude, 1e-6)
        compose.onNodeWithText("Caja cercana: 13-2", substring = true).assertExists()
        app.captura("detalle_mapa")
    }

    @Test fun cambiaLaNapPorUnaCercanaConPuertos() {
        abrir("Mapa")
        compose.esperarTexto("Caja cercana: 13-2", substring = true)
        // La más cercana está llena: el servidor lo rechaza y nada cambia.
        compose.onNodeWithText("Caja cercana: 13-2", substring = true).performClick()
        // The nearest box is picked first to check that the server rejects a box with no free
        // ports.
        compose.onNodeWithText("13-2 (mas cerca)").performClick()
        compose.onNodeWithText("Cambiar").performClick()
        compose.esperarTexto("La caja 13-2 no tiene puertos libres")
        // The service still points to the original box after the rejection.
        assertEquals(71, (servicio["id_nap"] as Number).toInt())
        compose.onNodeWithText("Caja cercana: 13-2", substring = true).performClick()
        compose.onNodeWithText("13-3").performClick()
        compose.esperarTexto("¿Conectar el servicio a la caja OLT1-13-3", substring = true)
        compose.onNodeWithText("Cambiar").performClick()
        esperar { marcador("OLT1-13-3") != null }
        assertEquals(73, (servicio["id_nap"] as Number).toInt())
        // The free-port count of the new box is read from its backend record after the change.
        assertEquals(4, (app.backend.naps.first { (it["id"] as Number).toInt() == 73 }["disp"] as Number).toInt())
    }

    @Test fun dibujaYGuardaLaRutaDeFibra() {
        abrir("Mapa")
        compose.esperarTexto("Dibujar ruta de fibra")
        compose.onNodeWithText("Dibujar ruta de fibra").performClick()
        compose.esperarTexto("Dibujando ruta de fibra")
        // Un toque en el mapa (abajo a la izquierda, lejos de la casa y de las tarjetas) agrega un punto.
        compose.onNodeWithTag("mapa").performTouchInput { click(Offset(centerX - 100f, bottom - 40f)) }
        // The tap is only confirmed after main-looper time passes.
        pasar(1_000)
        compose.onNodeWithText("Guardar cambios").performClick()
        compose.esperarTexto("Se guardará la ruta con 2 puntos intermedios.")
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto("Ruta actualizada", substring = true)
        @Suppress("UNCHECKED_CAST") val ruta = servicio["ruta"] as List<List<Double>>
        // Only intermediate points are stored: the existing one plus the new tap gives 2.
        assertEquals(2, ruta.size)
        // Points are stored longitude first, and the first one is the intermediate point already
        // on the route.
        assertEquals(listOf(-99.1304, 19.4305), ruta[0])
    }

    @Test fun corrigeLaUbicacionPorGpsOMoviendoElPin() {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.app.getSystemService(LocationManager::class.java)
        // Injects a GPS fix at a fixed spot, with the given accuracy in metres.
        fun fix(precision: Float) = shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4303; longitude = -99.1297; accuracy = precision; time = System.currentTimeMillis()
        })
        abrir("Mapa")
        compose.esperarTexto("Mi ubicacion")
        // Un fix peor que 30 m se rechaza (tras los reintentos) sin abrir la confirmación.
        fix(45f)
        compose.onNodeWithText("Mi ubicacion").performClick()
        // Sixteen half-second steps let the GPS retries finish before the rejection message
        // appears.
        pasar(8_000)
        compose.esperarTexto("Señal GPS débil (±45 m)", substring = true)
        // The rejected fix leaves the stored latitude unchanged.
        assertEquals(19.43, servicio["lat"] as Double, 1e-9)
        fix(8f)
        compose.onNodeWithText("Mi ubicacion").performClick()
        compose.esperarTexto("Usar mi ubicación")
        compose.onNodeWithText("Guardar").performClick()
        compose.esperarTexto("Ubicación corregida", substring = true)
        assertEquals(19.4303, servicio["lat"] as Double, 1e-9)

        // Moviendo el mapa bajo el pin: el centro queda como la casa.
        compose.onNodeWithText("Reubicar domicilio").performClick()
        compose.esperarTexto("Guardar nueva ubicacion")
        compose.onNodeWithTag("mapa").performTouchInput { swipe(center, Offset(centerX - 150f, centerY + 100f), 400) }
        compose.onNodeWithText("Guardar nueva ubicacion").performClick()
        compose.esperarTexto("¿Guardar la nueva ubicación de la casa?")
        // Read while the confirmation is open after the drag, so this is the centre the app is
        // about to save.
        val centro = mapa().mapCenter
        // More than one node has exactly this text at this point; the first one is taken.
        compose.onAllNodesWithText("Guardar").onFirst().performClick()
        compose.esperarTexto("Domicilio reubicado", substring = true)
        assertEquals(centro.latitude, servicio["lat"] as Double, 1e-6)
        // Shows that the drag moved the house away from the GPS value saved just before.
        assertTrue(centro.latitude != 19.4303)
    }

    @Test fun cuentaAplicaUnCobroClipAlServicio() {
        abrir("Cuenta")
        compose.esperarTexto("$399.00")
        compose.onNodeWithText("VISA · •••• 4242 · 2026-12-14 10:05").assertExists()
        compose.onNodeWithText("2026-11-14 · Efectivo").assertExists()
        compose.onNodeWithText("Aplicar").performClick()
        compose.esperarTexto("Cobro Clip aplicado: $399.00")
        compose.esperarTexto("No hay cobros Clip pendientes.")
        compose.esperarTexto("2026-12-14 10:05 · clip")
        // Once the charge is applied, none is left pending for technician 7; the id is stored as a
        // Double and truncated for the comparison.
        assertTrue(app.backend.clips.none { (it["id_tecnico"] as Double).toInt() == 7 })
        @Suppress("UNCHECKED_CAST") val pagos = servicio["pagos"] as List<Map<String, Any?>>
        // The applied charge becomes the service's first payment.
        assertEquals(399.0, pagos.first()["monto"])
    }
}
