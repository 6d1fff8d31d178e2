/*
 * Tests the Wi-Fi analyzer screen against a faked radio. aire() loads scan results and connection
 * info into Robolectric's WifiManager shadow, and abrirWifi() saves a session and launches
 * straight onto the analyzer route. One test grants permissions first and checks the channel
 * advice for both bands. The other launches without them, expects a permission request, then
 * grants and refreshes.
 */
package com.vellanix.apptecs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.notif.AppNotifier
import com.vellanix.apptecs.ui.navigation.Routes
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WifiTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Granted together; sinPermisoLoPide checks that NEARBY_WIFI_DEVICES is among the permissions
     * requested.
     */
    private val permisos = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)

    /** El radio del teléfono (sombra de WifiManager): conectado a "CasaAna" en el canal 6, con vecinos. */
    private fun aire() {
        val wm = app.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        fun red(ssid: String, bssid: String, dbm: Int, mhz: Int) = ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP]", dbm, mhz)
        // Frequencies map to channels by the Wi-Fi standard: 2437 MHz is 6, 2432 is 5, 2412 is 1,
        // 5180 is 36 and 5745 is 149. The client is on 6 with Vecino1 on 6 and Vecino2 on 5, the
        // two overlapping neighbours the test expects; Vecino3 on 1 does not overlap. On 5 GHz
        // there are two networks and nothing else on 36.
        shadowOf(wm).setScanResults(listOf(
            red("CasaAna", "aa:00:00:00:00:01", -50, 2437),
            red("Vecino1", "bb:00:00:00:00:01", -60, 2437),
            red("Vecino2", "bb:00:00:00:00:02", -70, 2432),
            red("Vecino3", "bb:00:00:00:00:03", -82, 2412),
            red("CasaAna", "aa:00:00:00:00:02", -55, 5180),
            red("Vecino5", "bb:00:00:00:00:05", -65, 5745),
        ))
        // Makes the first CasaAna BSSID the connected one, which the screen then labels as the
        // client's network.
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("CasaAna"); shadowOf(it).setBSSID("aa:00:00:00:00:01")
        })
    }

    /** Entra con sesión y abre el analizador por su ruta (como lo abre un aviso tocado). */
    private fun abrirWifi(): ActivityScenario<MainActivity> {
        app.guardarSesion("jperez", "campo2024")
        // Launches MainActivity with Routes.WIFI in the AppNotifier.EXTRA_RUTA extra instead of
        // navigating there through the UI.
        return app.abrir(Intent(app.app, MainActivity::class.java).putExtra(AppNotifier.EXTRA_RUTA, Routes.WIFI))
    }

    /** Las redes de 2.4 y 5 GHz salen por canal, con la red del cliente y el canal que conviene. */
    @Test fun redesPorBandaConCanalRecomendado() {
        shadowOf(app.app).grantPermissions(*permisos)
        aire()
        abrirWifi()
        compose.esperarTexto("Su canal está compartido")
        app.captura("wifi")
        compose.onNodeWithText("Conectado a CasaAna").assertExists()
        compose.onNodeWithText("Está en el canal 6 y lo comparte con 2 vecinos.").assertExists()
        compose.onNodeWithText("Cámbialo al canal 11").assertExists()
        compose.onNodeWithText("CasaAna · del cliente").assertExists()
        compose.onNodeWithText("Canal 6 · vecino · fuerte").assertExists()
        compose.onNodeWithText("5 GHz (2)").performClick()
        compose.esperarTexto("Su canal está libre")
        compose.onNodeWithText("Está en el canal 36 y no hay otras redes encima.").assertExists()
        compose.onNodeWithText("Canal 149 · vecino · regular").assertExists()
        compose.onNodeWithText("Ver gráfica de canales").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Ninguna red fuerte se encima con la del cliente"))
    }

    /** Sin permiso se pide al abrir y no se escanea; con el permiso, actualizar escanea. */
    @Test fun sinPermisoLoPide() {
        aire()
        val escenario = abrirWifi()
        compose.esperarTexto("Sin el permiso de ubicación", substring = true)
        // Reads, through the activity's shadow, the last permission request it made.
        escenario.onActivity { a ->
            assertTrue(Manifest.permission.NEARBY_WIFI_DEVICES in shadowOf(a).lastRequestedPermission.requestedPermissions)
        }
        shadowOf(app.app).grantPermissions(*permisos)
        // With permission now granted, tapping Actualizar starts the scan that produces the
        // shared-channel text.
        compose.onNodeWithContentDescription("Actualizar").performClick()
        compose.esperarTexto("Su canal está compartido")
    }
}
