/*
 * Checks that a crash caught by CajaNegra's default handler is kept and then sent to the backend
 * once the app opens with a session. The test calls the handler directly instead of letting an
 * exception escape. It also swaps the handler's previous-handler field for a no-op, so the test
 * process is not ended.
 */
package com.vellanix.apptecs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.diag.CajaNegra
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CajaNegraTest {
    private val app = AppEnPrueba()
    private val compose = createEmptyComposeRule()
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun cierreInesperadoSeGuardaYSeEnviaAlArrancarConSesion() {
        // El manejador de la caja negra de esta Application (el de una prueba anterior apunta a otra);
        // el que tenía antes terminaría el proceso de pruebas, así que se cambia por uno que no hace nada.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // instalar() must set a new default handler for this test's Application; the !! on the
        // next line asserts that it did.
        CajaNegra.instalar(app.app)
        val manejador = Thread.getDefaultUncaughtExceptionHandler()!!
        // Uses reflection on the handler's "anterior" field to replace the chained handler with
        // one that ignores the call.
        manejador.javaClass.getDeclaredField("anterior").apply { isAccessible = true }
            .set(manejador, Thread.UncaughtExceptionHandler { _, _ -> })
        // Called on the test thread with an exception that is never thrown. Only its message is
        // checked later.
        manejador.uncaughtException(Thread.currentThread(), IllegalStateException("falla de prueba"))

        app.guardarSesion("jperez", "campo2024")
        app.abrir()
        // Polls for up to 10 s, letting Compose settle on each try, until the backend has received
        // a crash report.
        compose.waitUntil(10_000) { compose.waitForIdle(); app.backend.cierres.isNotEmpty() }
        // single() asserts exactly one report.
        assertTrue(app.backend.cierres.single().contains("falla de prueba"))
    }
}
