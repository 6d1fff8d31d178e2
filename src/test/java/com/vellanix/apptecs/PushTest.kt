/*
 * Feeds push messages and tokens straight to FcmService, created with Robolectric.setupService. It
 * then inspects the results in Robolectric's notification shadow, the Room inbox table, the saved
 * content intents and app.backend. The assignment test checks that the push is stored, shown on
 * the alert channel, refreshes the visible list and routes to the report's detail. The other tests
 * cover a plain notice, token registration with and without a session, and answering a proximity
 * notice from its action button.
 */
package com.vellanix.apptecs

import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.notif.AppNotifier
import com.vellanix.apptecs.notif.FcmService
import com.vellanix.apptecs.notif.NotificationChannels
import com.vellanix.apptecs.ui.navigation.Routes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Firebase es el anfitrión: las pruebas le entregan a FcmService el mensaje o el token como él lo haría. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * A getter, so every read sees all notifications posted up to that moment.
     */
    private val avisos get() = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun servicio() = Robolectric.setupService(FcmService::class.java)
    /**
     * Builds a RemoteMessage whose data bundle holds each given pair as a string extra.
     */
    private fun push(vararg datos: Pair<String, String>) =
        RemoteMessage(Bundle().apply { datos.forEach { (k, v) -> putString(k, v) } })

    /**
     * Polls condicion, idling the main looper between tries so work posted to it can run. It
     * sleeps 20 ms per round and fails through check after 10 seconds.
     */
    private fun esperar(condicion: () -> Boolean) {
        val fin = System.currentTimeMillis() + 10_000
        while (!condicion()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < fin) { "no se cumplió a tiempo" }
            Thread.sleep(20)
        }
    }

    @Test fun reporteAsignadoSeGuardaAvisaRefrescaLaListaYAbreSuDetalle() {
        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        compose.esperarTexto("Ana Ruiz")
        // Adds report 504 by copying report 501 and overriding id and cliente, so the refreshed
        // list has it to show. Ids are compared as doubles, as the backend maps hold them.
        app.backend.reportes += app.backend.reportes.first { it["id"] == 501.0 } +
            mapOf("id" to 504.0, "cliente" to "Pablo Soto")
        servicio().onMessageReceived(push("evento" to "reporte_asignado", "id_reporte" to "504",
            "cliente" to "Pablo Soto", "tipo" to "Instalación"))

        compose.esperarTexto("Pablo Soto")
        // single() also asserts that exactly one notification was posted.
        val aviso = avisos.single()
        assertEquals(NotificationChannels.REPORTES_ALERTA, aviso.channelId)
        val bandeja = runBlocking { AppDatabase.get(app.app).notificaciones().observe().first() }
        assertEquals(504, bandeja.single().idReporte)
        // The saved intent behind the notification carries the route, so tapping it should lead to
        // Routes.detalle(504).
        val toque = shadowOf(aviso.contentIntent).savedIntent
        assertEquals(Routes.detalle(504), toque.getStringExtra(AppNotifier.EXTRA_RUTA))
    }

    @Test fun avisoGenericoSinReporteSoloAbreLaApp() {
        servicio().onMessageReceived(push("title" to "Aviso", "body" to "Junta a las 9"))
        val aviso = avisos.single()
        assertEquals("Junta a las 9", shadowOf(aviso).contentText)
        // Without evento or id_reporte, the intent carries no route extra, so a tap only opens the
        // app.
        assertNull(shadowOf(aviso.contentIntent).savedIntent.getStringExtra(AppNotifier.EXTRA_RUTA))
    }

    @Test fun tokenNuevoSeRegistraSoloConSesion() {
        servicio().onNewToken("token-sin-sesion")
        // A fixed wait gives any registration attempt time to run before checking that nothing
        // reached the backend.
        Thread.sleep(500)
        assertTrue(app.backend.tokensFcm.isEmpty())
        app.guardarSesion("jperez", "campo2024")
        servicio().onNewToken("token-1")
        // The token is expected under key 7, the id this session's user has across these tests.
        esperar { app.backend.tokensFcm[7] == "token-1" }
    }

    @Test fun proximidadLlegueRespondeYQuitaElAviso() {
        app.guardarSesion("jperez", "campo2024")
        servicio().onMessageReceived(push("evento" to "proximidad", "id_reporte" to "501", "cliente" to "Ana Ruiz"))
        val llegue = avisos.single().actions.first { it.title == "Llegué" }
        // Sends the action's PendingIntent, just as tapping Llegué would.
        llegue.actionIntent.send()
        esperar { app.backend.respuestasProximidad == listOf(501 to "llegado") }
        // By this point esperar has already seen the response, so the notice must be gone too.
        assertTrue(avisos.isEmpty())
    }
}
