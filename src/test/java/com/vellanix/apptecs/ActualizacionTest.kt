package com.vellanix.apptecs

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActualizacionTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before fun sesion() {
        app.guardarSesion("jperez", "campo2024")
        shadowOf(app.app.packageManager).setCanRequestPackageInstalls(true)
    }

    private var instalacion: Intent? = null

    /** El intent de instalar el APK, entre las actividades que la app pidió abrir. */
    private fun instalacionPedida(): Intent? {
        while (instalacion == null) {
            val i = shadowOf(app.app).nextStartedActivity ?: break
            if (i.action == Intent.ACTION_VIEW) instalacion = i
        }
        return instalacion
    }

    @Test fun versionNuevaSeDescargaSeVerificaYPideInstalar() {
        app.backend.publicarVersion("", 150)
        app.abrir()
        compose.esperarTexto("Actualizar")
        compose.esperarTexto("Nueva versión 1.0.150")
        compose.onNodeWithText("Actualizar").performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); instalacionPedida() != null }
        val i = instalacionPedida()!!
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
    }

    @Test fun archivoConOtroSha256TerminaEnFalla() {
        app.backend.publicarVersion("", 150, shaErroneo = true)
        app.abrir()
        compose.esperarTexto("Actualizar")
        compose.onNodeWithText("Actualizar").performClick()
        compose.esperarTexto("El archivo descargado está dañado (sha256 no coincide)")
        assertEquals(null, instalacionPedida())
    }

    @Test fun sinPermisoDeInstalarLoPide() {
        shadowOf(app.app.packageManager).setCanRequestPackageInstalls(false)
        app.backend.publicarVersion("", 150)
        app.abrir()
        compose.esperarTexto("Actualizar")
        compose.onNodeWithText("Actualizar").performClick()
        compose.esperarTexto("Permite instalar apps de esta fuente para actualizar.")
    }

    @Test fun bajoElMinimoEsObligatoriaYNoSePuedeDejarParaDespues() {
        app.backend.tecnicos.first { it.usuario == "jperez" }.canal = "beta"
        app.backend.publicarVersion("beta", 160, minimo = 150)
        app.abrir()
        compose.esperarTexto("Actualizar")
        compose.esperarTexto("Actualización obligatoria")
        assertTrue(compose.onAllNodesWithText("Después").fetchSemanticsNodes().isEmpty())
    }

    @Test fun sinVersionNuevaNoSeMuestraNada() {
        app.backend.publicarVersion("", 143)
        app.abrir()
        compose.waitUntil(10_000) { compose.waitForIdle(); app.backend.versionesConsultadas > 0 }
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Actualizar").fetchSemanticsNodes().isEmpty())
    }
}
