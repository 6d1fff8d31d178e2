package com.vellanix.apptecs

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.api.Servidor
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CajaVivoTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before fun sinTeselas() {
        // osmdroid no baja teselas en las pruebas: su descarga va a un puerto cerrado.
        Configuration.getInstance().httpProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        app.backend.ajustes["etapa1"] = true
        app.backend.ajustes["mapa_red"] = true
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Fix de GPS en [lat],[lon] (la caja NAP-CENTRO-02 está en 18.802, -98.9475). */
    private fun gps(lat: Double, lon: Double) =
        shadowOf(app.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; accuracy = 8f; time = System.currentTimeMillis() })

    /** Desde el inicio: mapa de red, busca la caja y abre su pestaña "En vivo". */
    private fun abrirEnVivo(mapa: String) {
        app.abrir()
        compose.esperarTexto("Mapa de red")
        compose.onNodeWithText("Mapa de red").performClick()
        compose.esperarTexto(mapa, substring = true)
        compose.onNodeWithText("Buscar caja o sitio").performTextInput("centro-02")
        compose.esperarTexto("NAP-CENTRO-02 · letrero N02")
        compose.onNodeWithText("NAP-CENTRO-02 · letrero N02").performClick()
        compose.esperarTexto("En vivo")
        compose.onNodeWithText("En vivo").performClick()
    }

    /** Cerca de la caja se ven sus servicios con su señal; lejos, el aviso con la distancia; sin backend, la pantalla sin conexión. */
    @Test fun cercaLejosYSinConexion() {
        app.guardarSesion("jperez", "campo2024")
        gps(18.8021, -98.9475)
        abrirEnVivo("cable")
        compose.esperarTexto("#3001 · Ana Ruiz")
        compose.onNodeWithText("-21.4 dBm").assertExists()
        compose.onNodeWithText("Estás a 11 m de la caja").assertExists()
        app.captura("caja_en_vivo")

        // A 900 m: al volver a la pestaña se consulta con la ubicación nueva.
        gps(18.810, -98.9475)
        compose.onNodeWithText("Fotos").performClick()
        compose.onNodeWithText("En vivo").performClick()
        compose.esperarTexto("Estás a 889 m de esta caja")
        compose.onNodeWithText("\"En vivo\" se abre cuando estás a 150 metros o menos.").assertExists()

        // Backend caído: la caja sale del mapa guardado, "En vivo" pide conexión.
        app.cerrar()
        System.setProperty(Servidor.PROPIEDAD, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        abrirEnVivo("Sin conexión: copia guardada")
        compose.esperarTexto("\"En vivo\" necesita conexión")
        compose.onNodeWithText("Toda la red, guardada en el teléfono").assertExists()
    }
}
