/*
 * Tests the network map screen: boxes, cables and sites on an osmdroid map, search, the offline
 * copy, rack views, splice-closure editing and the offline street package. Each test stores a
 * session, launches through an activity scenario and opens the map from the home screen; the
 * scenario lets helpers find the MapView and send raw touch events to it. Network type is set
 * through Robolectric's connectivity shadows. The street-package job that the app enqueues in
 * WorkManager is checked by state and tag, then run by building a CallesWorker by hand with
 * matching input. Losing the server is produced by pointing the server property at a closed local
 * port.
 */
package com.vellanix.apptecs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.vellanix.apptecs.data.calles.CallesWorker
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import androidx.work.WorkManager
import com.vellanix.apptecs.data.api.Servidor
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapaRedTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before fun sinTeselas() {
        // osmdroid no baja teselas en las pruebas: su descarga va a un puerto cerrado.
        Configuration.getInstance().httpProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        // Both flags must be on before launch for the home screen to offer the network map.
        app.backend.ajustes["etapa1"] = true
        app.backend.ajustes["mapa_red"] = true
    }

    /**
     * Allows 20 seconds, double the other suites, since the map and the background work here take
     * longer to settle.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); cond() }

    /**
     * Set by abrirMapa(); mapa() fails with a null error if that was not called first.
     */
    private var escenario: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    private fun abrirMapa() {
        escenario = app.abrir()
        compose.esperarTexto("Mapa de red")
        compose.onNodeWithText("Mapa de red").performClick()
        // Waits for map content that mentions cables before the test goes on.
        compose.esperarTexto("cable", substring = true)
    }

    private fun buscar(texto: String) {
        compose.onNodeWithText("Buscar caja o sitio").performTextInput(texto)
    }

    private fun mapa(): MapView {
        var mv: MapView? = null
        // Depth-first search through the window's views that keeps the last MapView it visits.
        fun buscarEn(v: View) { if (v is MapView) mv = v else if (v is ViewGroup) for (i in 0 until v.childCount) buscarEn(v.getChildAt(i)) }
        escenario!!.onActivity { buscarEn(it.window.decorView) }
        return mv!!
    }

    /** Toque largo sobre el mapa en [lat],[lon], como el dedo del técnico. */
    private fun mantener(lat: Double, lon: Double) {
        val mv = mapa()
        // Converts the coordinates to screen pixels with the map's current projection, so the
        // press lands on that point at any zoom.
        val p = mv.projection.toPixels(GeoPoint(lat, lon), null)
        val t = SystemClock.uptimeMillis()
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
        // Holding for a second of main-looper time before lifting makes the gesture count as a
        // long press, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        mv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
    }

    /** Red del teléfono: WiFi (sin medir) o datos móviles. */
    private fun red(wifi: Boolean) {
        val cm = shadowOf(app.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Cleared first so the single network added below is the only one, and the default.
        cm.clearAllNetworks()
        val n = ShadowNetwork.newInstance(200)
        cm.addNetwork(n, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        cm.setDefaultNetworkActive(true)
        cm.setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // Only WiFi gets NOT_METERED, so the mobile case looks metered to the app.
            if (wifi) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        })
    }

    /**
     * Blocks on the future to get the current infos of that unique work.
     */
    private fun trabajoCalles() = WorkManager.getInstance(app.app).getWorkInfosForUniqueWork("calles_paquete").get()

    /** Corre el trabajo `calles_paquete` en cola como lo hace WorkManager al cumplirse su red. */
    private fun correrCalles(conDatos: Boolean): ListenableWorker.Result {
        // Waits for the app to enqueue the job with the tag that matches the requested network.
        // For example, on mobile with conDatos = false nothing matches and the wait times out.
        esperar { trabajoCalles().any { it.state == WorkInfo.State.ENQUEUED && it.tags.contains("datos") == conDatos } }
        val hilo = Executors.newSingleThreadExecutor()
        // Parameters built by hand: a random id, the input datos = conDatos, one run attempt and a
        // single-thread executor. The progress and foreground updaters throw, so a worker that
        // reported either would fail the run.
        val params = WorkerParameters(UUID.randomUUID(), workDataOf("datos" to conDatos), emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            hilo, WorkManagerTaskExecutor(hilo), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> error("sin progreso") }, ForegroundUpdater { _, _, _ -> error("sin primer plano") })
        // WorkManager never runs the enqueued job itself; a fresh worker with the same input does
        // the work, and the executor is shut down afterwards.
        return runBlocking { CallesWorker(app.app, params).doWork() }.also { hilo.shutdown() }
    }

    /** Cajas, cables y sitios en el mapa; el buscador encuentra una caja y la abre; sin red, la copia guardada. */
    @Test fun mapaBuscarYCopiaGuardada() {
        app.guardarSesion("jperez", "campo2024")
        abrirMapa()
        app.captura("mapared")
        buscar("centro-02")
        compose.esperarTexto("NAP-CENTRO-02 · letrero N02")
        compose.onNodeWithText("NAP-CENTRO-02 · letrero N02").performClick()
        compose.esperarTexto("Caja de 16 · sitio Centro, PON 1/1/2")
        compose.onNodeWithText("Por dentro").performClick()

        app.cerrar()
        // Port taken from a socket opened on 0 and closed at once, so the reopened app targets a
        // server that refuses connections.
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        abrirMapa()
        compose.esperarTexto("Sin conexión: copia guardada", substring = true)
        // Search still works on the saved copy while offline.
        buscar("norte")
        compose.esperarTexto("Sitio Norte")
        compose.esperarTexto("CE Empalme Norte")
    }

    /** Desde el mapa: busca [sitio] y toca "Ver racks" en su tarjeta. */
    private fun verRacks(sitio: String) {
        app.guardarSesion("jperez", "campo2024")
        abrirMapa()
        // The search term is the text after the first space, lowercased: "Sitio Centro" gives
        // "centro".
        buscar(sitio.substringAfter(" ").lowercase())
        compose.esperarTexto(sitio)
        compose.onNodeWithText(sitio).performClick()
        compose.onNodeWithText("Ver racks").performClick()
    }

    /** Los racks de un sitio, una pestaña por rack, en modo imagen; un equipo muestra sus puertos. */
    @Test fun racksDelSitio() {
        verRacks("Sitio Centro")
        compose.esperarTexto("2 racks · 5 equipos")
        compose.onNodeWithText("Imagen").performClick()
        compose.esperarTexto("OLT Huawei MA5800")
        compose.onNodeWithText("Switch de gestión").assertExists()
        app.captura("mapared_racks")
        compose.onNodeWithText("Rack B").performClick()
        compose.esperarTexto("Router de borde")
        // Devices outside any rack get their own tab.
        compose.onNodeWithText("Fuera de rack").performClick()
        compose.esperarTexto("UPS 3 kVA")
        compose.onNodeWithText("Rack A").performClick()
        compose.onNodeWithText("OLT Huawei MA5800").performClick()
        compose.esperarTexto("Tarjeta GPON 1")
        // A port row shows its state and the box it feeds.
        compose.onNodeWithText("1/1/2 · uso · → NAP-CENTRO-02").assertExists()
    }

    /** Un sitio sin racks: el servidor responde ok=false con el motivo y la pantalla lo muestra. */
    @Test fun sitioSinRacks() {
        verRacks("Sitio Norte")
        compose.esperarTexto("Sitio sin racks")
    }

    /** Un toque largo sobre la fibra pone un cierre de paso; desde su ficha se borra y la fibra se une. */
    @Test fun cierreDePaso() {
        app.guardarSesion("jperez", "campo2024")
        abrirMapa()
        mantener(18.8035, -98.9488)
        compose.esperarTexto("Poner cierre de paso")
        compose.onNodeWithText("Nota (opcional)").performTextInput("poste 14")
        compose.onNodeWithText("Poner cierre de paso").performClick()
        compose.esperarTexto("Cierre puesto. La fibra quedó en dos tramos fusionados.")
        compose.esperarTexto("Cierre de paso · fusión directa")
        // Placing the closure splits one cable into two, so the backend count rises by one.
        // Deleting it joins them again and the count drops back.
        assertEquals(4, app.backend.redCablesN)
        compose.onNodeWithText("Borrar cierre").performClick()
        compose.esperarTexto("Cierre borrado. La fibra quedó unida otra vez.")
        assertEquals(3, app.backend.redCablesN)
    }

    /** Con WiFi el paquete de calles se baja solo y se monta en el mapa. */
    @Test fun callesConWifi() {
        red(wifi = true)
        app.guardarSesion("jperez", "campo2024")
        abrirMapa()
        // On WiFi the job must be enqueued without the datos tag, hence conDatos = false.
        assertEquals(ListenableWorker.Result.success(), correrCalles(conDatos = false))
        compose.esperarTexto("© OpenMapTiles © OpenStreetMap")
        // The downloaded package lands under the calles folder in the app's files directory.
        assertTrue(File(app.app.filesDir, "calles/calles_2026.12.mbtiles").isFile)
    }

    /** Con datos móviles espera la WiFi (la píldora lo dice) hasta que el técnico pide bajarlo ya. */
    @Test fun callesConDatosSoloSiSeAcepta() {
        red(wifi = false)
        app.guardarSesion("jperez", "campo2024")
        abrirMapa()
        compose.esperarTexto("Calles sin conexión: se guardan con WiFi", substring = true)
        // On mobile data, nothing tagged datos is queued until the technician asks for it.
        assertTrue(trabajoCalles().none { it.tags.contains("datos") })
        compose.onNodeWithText("Bajar ahora").performClick()
        // After the tap, a job tagged datos is enqueued and then run.
        assertEquals(ListenableWorker.Result.success(), correrCalles(conDatos = true))
        compose.esperarTexto("© OpenMapTiles © OpenStreetMap")
    }
}
