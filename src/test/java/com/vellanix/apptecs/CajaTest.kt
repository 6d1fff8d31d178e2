/*
 * Drives the NAP-CENTRO-02 box screen, reached from the network map. Before each test, the backend
 * turns on etapa1 and mapa_red, a session is stored, and osmdroid's proxy points at a closed port.
 * abrirCaja goes from Home through the map search to the box card and opens one tab. The three
 * tests cover the En vivo distance rule and its offline fallback, the inside diagram with its OTDR
 * calculator, and photo upload with queueing. Offline cases point Servidor.PROPIEDAD at a freed
 * local port where nothing listens.
 */
package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** La pantalla de la caja NAP-CENTRO-02 (18.802, -98.9475), abierta desde el mapa de red: En vivo, Por dentro y Fotos. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CajaTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * ServerSocket(0) binds a free port and use closes it at once, so the proxy refuses every
     * connection and no tiles are fetched.
     */
    @Before fun sinTeselas() {
        // osmdroid no baja teselas en las pruebas: su descarga va a un puerto cerrado.
        Configuration.getInstance().httpProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        // Both features are switched on in the backend settings before the app opens and reads
        // them.
        app.backend.ajustes["etapa1"] = true
        app.backend.ajustes["mapa_red"] = true
        app.guardarSesion("jperez", "campo2024")
    }

    /**
     * Lets Compose settle on each poll, for up to 20 s.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); cond() }
    /**
     * Counts nodes containing the text, returning 0 when there are none, without asserting
     * anything.
     */
    private fun cuantas(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().size

    /** Desde el inicio: mapa de red ([mapa] es su resumen), busca la caja y toca [boton] en su tarjeta. */
    private fun abrirCaja(boton: String, mapa: String = "cable") {
        app.abrir()
        compose.esperarTexto("Mapa de red")
        compose.onNodeWithText("Mapa de red").performClick()
        // mapa is the text expected in the map summary: "cable" normally, or the saved-copy banner
        // when the backend is down.
        compose.esperarTexto(mapa, substring = true)
        // The query is lowercase, and the test expects the search to find NAP-CENTRO-02 from it.
        compose.onNodeWithText("Buscar caja o sitio").performTextInput("centro-02")
        compose.esperarTexto("NAP-CENTRO-02 · letrero N02")
        compose.onNodeWithText("NAP-CENTRO-02 · letrero N02").performClick()
        // The card's detail line confirms the right box before the tab opens.
        compose.esperarTexto("Caja de 16 · sitio Centro, PON 1/1/2")
        compose.onNodeWithText(boton).performClick()
    }

    /** Fix de GPS en [lat],[lon]. */
    private fun gps(lat: Double, lon: Double) =
        shadowOf(app.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; accuracy = 8f; time = System.currentTimeMillis() })

    /** Cerca de la caja se ven sus servicios con su señal; lejos, el aviso con la distancia; sin backend, la pantalla sin conexión. */
    @Test fun enVivoCercaLejosYSinConexion() {
        // Location permission is granted before the screen asks for a position. gps() sets a fresh
        // last-known GPS fix with 8 m accuracy.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // This fix is 0.0001° of latitude north of the box at 18.802, about 11.1 m, shown as 11 m.
        // That is within the 150 m limit, so En vivo lists the services.
        gps(18.8021, -98.9475)
        abrirCaja("En vivo")
        compose.esperarTexto("#3001 · Ana Ruiz")
        compose.onNodeWithText("-21.4 dBm").assertExists()
        compose.onNodeWithText("Estás a 11 m de la caja").assertExists()
        app.captura("caja_en_vivo")

        // A 900 m: al volver a la pestaña se consulta con la ubicación nueva.
        gps(18.810, -98.9475)
        // Switching tabs and back makes the screen query again with a fix 0.008° north, about
        // 889.6 m, shown as 889 m. That is beyond 150 m, so only the distance notice appears.
        compose.onNodeWithText("Fotos").performClick()
        compose.onNodeWithText("En vivo").performClick()
        compose.esperarTexto("Estás a 889 m de esta caja")
        compose.onNodeWithText("\"En vivo\" se abre cuando estás a 150 metros o menos.").assertExists()

        // Backend caído: la caja sale del mapa guardado, "En vivo" pide conexión.
        app.cerrar()
        // A freed port with nothing listening makes every backend call fail. cerrar() kept Room,
        // so the map opens from its saved copy.
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        abrirCaja("En vivo", "Sin conexión: copia guardada")
        // With the backend unreachable, En vivo asks for a connection and the map says the whole
        // network is stored on the phone.
        compose.esperarTexto("\"En vivo\" necesita conexión")
        compose.onNodeWithText("Toda la red, guardada en el teléfono").assertExists()
    }

    /** Toque sobre el diagrama en (x, y) dp; x desde el centro. */
    private fun tocarDiagrama(xDesdeCentro: Float, y: Float) =
        compose.onNodeWithContentDescription("Diagrama de la caja").performTouchInput {
            // x is measured from the node's horizontal center and y from its top, both converted
            // from dp to pixels.
            click(Offset(centerX + xDesdeCentro.dp.toPx(), y.dp.toPx()))
        }

    /** Por dentro: el splitter y el cable con sus hilos; un hilo abre el OTDR, que ubica los metros medidos. */
    @Test fun porDentroSplittersHilosYOtdr() {
        abrirCaja("Por dentro")
        // Waits until the diagram node exists, catching each failed assertion so the wait can
        // retry.
        compose.waitUntil(20_000) { compose.waitForIdle(); runCatching { compose.onNodeWithContentDescription("Diagrama de la caja").assertExists() }.isSuccess }
        app.captura("caja_dentro")

        // el primer splitter, al centro
        tocarDiagrama(-10f, 68f)
        // The tap at (-10, 68) dp, just left of center, opens the first splitter's sheet. The
        // sheet names the fiber feeding it and where its output goes.
        compose.esperarTexto("Splitter 1:4")
        compose.onNodeWithText("Hilo 1 (azul) del cable hacia NAP-CENTRO-01").assertExists()
        compose.onNodeWithText("Al splitter 1:8 de esta misma caja").assertExists()
        compose.onNodeWithText("Cerrar").performClick()

        // el cable, a la izquierda: a dónde va cada hilo
        tocarDiagrama(-140f, 60f)
        // The tap at (-140, 60) dp, on the left, opens the cable's sheet, which says what each
        // fiber does.
        compose.esperarTexto("Cable de 4 hilos")
        compose.onNodeWithText("Va a NAP-CENTRO-01", substring = true).assertExists()
        compose.onNodeWithText("El hilo 1 entra al splitter 1:4.").assertExists()
        compose.onNodeWithText("Los hilos 2 al 4 sin usar.").assertExists()

        // The fiber row is scrolled into view before it is tapped.
        compose.onNodeWithText("Hilo 1").performScrollTo().performClick()
        compose.esperarTexto("NAP-CENTRO-02 → NAP-CENTRO-01", substring = true)
        compose.onNodeWithText("Metros").performTextInput("100")
        compose.onNodeWithText("Calcular").performClick()
        // A 100 m reading is placed 100 m along the route from this box toward NAP-CENTRO-01, and
        // the nearest access on that fiber is named below it.
        compose.esperarTexto("La medición cae a 100 m de NAP-CENTRO-02")
        compose.onNodeWithText("Acceso N02 · hilo 1").assertExists()
    }

    /** Toca "Tomar foto" y la cámara deja un JPEG en la dirección que le dio la app (cache/photos). */
    private fun tomarFoto() {
        compose.onNodeWithText("Tomar foto").performClick()
        // Letting the UI go idle ensures the camera request has started before responderCamara
        // reads it.
        compose.waitForIdle()
        // The file goes under cache/photos, the folder that the app's camera URI points to.
        app.responderCamara(File(app.app.cacheDir, "photos"))
    }

    /** Sin fotos lo dice; una nueva se sube y se lista; sin red queda pendiente y la cola la envía luego. */
    @Test fun fotosSeListanSubenYQuedanEnCola() {
        // Removing box 102's photos from the backend makes the list start empty.
        app.backend.cajaFotos.remove("102")
        abrirCaja("Fotos")
        compose.esperarTexto("Todavía no hay fotos de esta caja.")

        tomarFoto()
        compose.esperarTexto("Foto subida")
        compose.esperarTexto("· Juan Pérez", substring = true)
        // The backend records the uploader as the signed-in technician's name.
        assertEquals("Juan Pérez", app.backend.cajaFotos.getValue("102").first()["subio"])

        // Sin red: queda en la cola y se ve pendiente; con red, la cola la envía y la lista se relee.
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // With the backend address pointing at a closed port, this second photo cannot upload and
        // is queued.
        tomarFoto()
        compose.esperarTexto("Pendiente de enviar")
        compose.esperarTexto("Sin señal", substring = true)
        // The real address is restored before draining, so the queued upload reaches the backend.
        System.setProperty(Servidor.PROPIEDAD, app.backend.url)
        // Drains the queue directly instead of waiting for WorkManager, and the run must succeed.
        assertEquals(ListenableWorker.Result.success(), app.drenarCola())
        // Both photos are listed with the uploader's name once no row is pending.
        esperar { cuantas("Pendiente de enviar") == 0 && cuantas("· Juan Pérez") == 2 }
        assertEquals(2, app.backend.cajaFotos.getValue("102").size)
    }
}
