/*
 * Exercises the report detail screen under Robolectric against the fake backend held by
 * AppEnPrueba. Each test opens a report from Inicio and acts through the UI. It then checks both
 * the text shown and what the backend recorded: arrivals, releases, calls, assignments and labels.
 * abrirReporte picks the session by client, keeps the ActivityScenario so permisosPedidos can read
 * the last permission request from the activity's shadow, and waits for the "Folio #" header.
 * reporte reads the backend's raw report map to check fields the screen does not show, such as
 * fecha_en_ruta.
 */
package com.vellanix.apptecs

import android.Manifest
import android.content.ClipboardManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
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
class DetalleTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Desde el arranque con sesión: toca el reporte de [cliente] en Inicio (Roberto Díaz es de mlopez). */
    private fun abrirReporte(cliente: String) {
        // One client's report belongs to the other user, so the saved session must match or the
        // card would not appear in Inicio.
        if (cliente == "Roberto Díaz") app.guardarSesion("mlopez", "fibra2024") else app.guardarSesion("jperez", "campo2024")
        escenario = app.abrir()
        compose.tocarTarjeta(cliente)
        compose.esperarTexto("Folio #", substring = true)
    }

    /**
     * Stays null until abrirReporte runs. permisosPedidos dereferences it with !!, so call that
     * only after opening a report.
     */
    private var escenario: ActivityScenario<MainActivity>? = null

    /** Los permisos del último pedido de la actividad (ActivityCompat.requestPermissions). */
    private fun permisosPedidos(): List<String> {
        var pedidos = emptyList<String>()
        // onActivity runs the block on the main thread before returning, so the list is filled in
        // by the time it is returned. If nothing was requested, the list stays empty.
        escenario!!.onActivity { a -> pedidos = shadowOf(a).lastRequestedPermission?.requestedPermissions?.toList().orEmpty() }
        return pedidos
    }

    private fun esperar(cond: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); cond() }

    /**
     * The backend keeps ids as generic numbers, so toInt compares them whatever numeric type they
     * hold. first throws if the id is missing.
     */
    private fun reporte(id: Int) = app.backend.reportes.first { (it["id"] as Number).toInt() == id }

    @Test fun detalleMuestraInfoEquiposYCopiaElFolio() {
        abrirReporte("Roberto Díaz")
        compose.esperarTexto("#S-3101")
        app.captura("detalle_info")
        compose.onNodeWithText("Av. Reforma 200").assertExists()
        compose.onNodeWithText("Fibra 100").assertExists()
        compose.onNodeWithText("Adeudo: $349.00").assertExists()
        // The text can match more than one node, so the first match, the tab, is the one tapped.
        compose.onAllNodesWithText("Equipos").onFirst().performClick()
        // Bajo la tarjeta del equipo asignado: se baja hasta el equipo cuando la lista ya cargó.
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Huawei HG8145V5")) }.isSuccess }
        compose.onNodeWithText("AA:BB:CC:30:01:01").assertExists()
        app.captura("detalle_equipos")
        compose.onNodeWithText("Folio #601").performClick()
        // Tapping the folio puts it on the system clipboard; both !! fail the test if nothing was
        // copied.
        val clip = app.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("601", clip.getItemAt(0).text.toString())
        compose.esperarTexto("Folio copiado: 601")
    }

    /** El botón Monitor del equipo abre el monitor en vivo de su MAC. */
    @Test fun monitorDelEquipoConSuMac() {
        abrirReporte("Carlos Méndez")
        compose.onAllNodesWithText("Equipos").onFirst().performClick()
        esperar { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Monitor")) }.isSuccess }
        compose.onNodeWithText("Monitor").performClick()
        compose.esperarTexto("Monitor en vivo")
        compose.esperarTexto("B8:69:F4:AA:30:02")
    }

    @Test fun iniciarRutaPasaElReporteAEnRuta() {
        abrirReporte("Roberto Díaz")
        compose.onNodeWithText("Voy en camino").performClick()
        compose.esperarTexto("Llegué al domicilio")
        // The backend's copy of report 601 gets its en-route date once the tap reaches it.
        assertTrue(reporte(601)["fecha_en_ruta"] != null)
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("En ruta")
    }

    /** Con un fix junto al pin la llegada queda validada; sin permiso primero se pide. */
    @Test fun llegadaConGpsYSinPermisoLoPide() {
        abrirReporte("Roberto Díaz")
        compose.onNodeWithText("Voy en camino").performClick()
        compose.esperarTexto("Llegué al domicilio")
        compose.onNodeWithText("Llegué al domicilio").performClick()
        compose.waitForIdle()
        // Without the location permission, the first tap only requests it, and no arrival is
        // posted to the backend.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in permisosPedidos())
        assertTrue(app.backend.llegadas.isEmpty())

        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.app.getSystemService(LocationManager::class.java)
        // A fresh GPS fix next to the report's pin, with 8 m accuracy and timed now, so the
        // arrival can be validated.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4301; longitude = -99.1301; accuracy = 8f; time = System.currentTimeMillis()
        })
        compose.onNodeWithText("Llegué al domicilio").performClick()
        compose.esperarTexto("GPS validado", substring = true)
        compose.esperarTexto("En sitio desde", substring = true)
        // The backend stores the validation flag as 1.
        assertEquals(1, app.backend.llegadas.single()["gps_validado"])
    }

    @Test fun liberarPideMotivoDeCincoCaracteres() {
        abrirReporte("Roberto Díaz")
        compose.onNodeWithText("Voy en camino").performClick()
        compose.esperarTexto("Llegué al domicilio")
        // El aviso "En ruta" puede tapar el botón: se toca por su acción de clic.
        compose.onNodeWithText("Liberar (en espera de otro intento)").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // Two characters is below the five-character minimum, so the confirm button stays
        // disabled.
        compose.onNodeWithText("Motivo (obligatorio)").performTextInput("no")
        compose.onNodeWithText("Liberar").assertIsNotEnabled()
        compose.onNodeWithText("Motivo (obligatorio)").performTextReplacement("El cliente pidió venir mañana")
        compose.onNodeWithText("Liberar").performClick()
        compose.esperarTexto("Reporte liberado")
        compose.esperarTexto("Voy en camino")
        assertEquals("El cliente pidió venir mañana", app.backend.despegues.single()["motivo"])
        // Releasing the report clears its en-route date on the backend.
        assertTrue(reporte(601)["fecha_en_ruta"] == null)
    }

    /** En ruta: la llamada puente y el audio de "voy retrasado". */
    @Test fun llamarAlClientePideElPuenteYElAudio() {
        abrirReporte("Roberto Díaz")
        compose.onNodeWithText("Voy en camino").performClick()
        compose.esperarTexto("Llegué al domicilio")
        compose.onNodeWithText("Llamar").performScrollTo().performClick()
        compose.onNodeWithText("Bridge AMI (preferido)").performClick()
        compose.esperarTexto("Te estamos llamando", substring = true)
        // Waits for that text to disappear before tapping Llamar again, so the two choices are
        // made one after the other.
        esperar { compose.onAllNodesWithText("Llamar al cliente").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Llamar").performScrollTo().performClick()
        compose.onNodeWithText("Audio: Voy retrasado").performClick()
        esperar { app.backend.llamadas.size == 2 }
        // The backend keeps each call as a (report id, kind) pair, in the order it arrived.
        assertEquals(listOf(601 to "bridge", 601 to "tecnico_retrasado"), app.backend.llamadas)
    }

    @Test fun asignarEquipoYGuardarSuEtiquetaDesdeEquipos() {
        abrirReporte("Roberto Díaz")
        compose.onAllNodesWithText("Equipos").onFirst().performClick()
        compose.esperarTexto("Asignar equipo")
        compose.onNodeWithText("Asignar equipo").performClick()
        compose.esperarTexto("ONU ZTE F670L")
        compose.onNodeWithText("ONU ZTE F670L").performClick()
        compose.esperarTexto("Equipo ONU ZTE F670L vinculado")
        // Exactly one assignment is recorded, for the service shown as #S-3101.
        assertEquals(listOf(3101 to 9701), app.backend.asignaciones)
        // hasSetTextAction must match a single node, the label field; onNode fails if two nodes
        // match.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("12")
        compose.onNodeWithText("Confirmar").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.esperarTexto("Etiqueta 12 guardada")
        // The label is stored under the service id.
        assertEquals(12, app.backend.etiquetas[3101])
        compose.onNodeWithContentDescription("Actualizar").performClick()
        compose.onNodeWithText("Info").performClick()
        // After a refresh, the Info tab counts the newly assigned device as well.
        compose.esperarTexto("EQUIPOS (2)")
    }
}
