/*
 * Test rule and Compose helpers that drive the whole app. before() starts a StubBackend, points
 * Servidor.PROPIEDAD at it and resets static singletons and flags so each test starts as a fresh
 * process would. after() closes the activity, the websocket and the backend, and clears the
 * property. abrir and cerrar manage one ActivityScenario, which captura and responderCamara act
 * on, so those two need abrir first. guardarSesion logs in against the backend ahead of time,
 * drenarCola runs the sync worker directly, and the extensions wait on the real clock because the
 * app reaches the backend over a socket.
 */
package com.vellanix.apptecs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.WorkManagerImpl
import backend.StubBackend
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.calles.CallesPaquete
import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.DiagConfigStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.data.repo.MapaRedFlag
import com.vellanix.apptecs.data.repo.ReportesExtras
import com.vellanix.apptecs.data.sync.SyncWorker
import com.vellanix.apptecs.data.update.UpdateEstado
import com.vellanix.apptecs.notif.WebSocketClient
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * La app como la ve un técnico: backend de prueba encendido en 127.0.0.1, la app apuntada a él
 * y sin restos (singletons) de la prueba anterior. [abrir] arranca MainActivity desde cero.
 */
class AppEnPrueba : ExternalResource() {
    /**
     * A new backend, with a new url, is created in every before().
     */
    lateinit var backend: StubBackend
    /**
     * The most recently opened scenario; both cerrar() and after() close it.
     */
    private var escenario: ActivityScenario<MainActivity>? = null
    /**
     * Evaluated on each access, so it returns the current test's Application.
     */
    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    override fun before() {
        backend = StubBackend()
        // Set before the resets so that singletons rebuilt afterwards read this test's backend
        // address.
        System.setProperty(Servidor.PROPIEDAD, backend.url)
        // ApiClient is an object, so reiniciar clears the static "service" field of its class. The
        // next use therefore cannot reuse a client bound to the previous test's address.
        reiniciar(ApiClient, "service")
        // Room's and WorkManager's cached instances belong to the previous test's Application.
        reiniciar(AppDatabase::class.java, "INSTANCE")
        reiniciar(WorkManagerImpl::class.java, "sDefaultInstance")
        // La fábrica de AndroidViewModel guarda la Application de la primera prueba.
        reiniciar(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
        // FileProvider guarda las carpetas (cacheDir, filesDir) de la Application de otra prueba.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Los flags se vuelven a leer de las preferencias (vacías) de esta prueba.
        reiniciar(Etapa1Flag, "leido", false)
        reiniciar(MapaRedFlag, "leido", false)
        ReportesExtras.limpiar()
        // These go back to start values rather than null because the fields are primitives.
        reiniciar(CallesPaquete, "iniciado", false); reiniciar(CallesPaquete, "ultimaConsulta", 0L)
        // Diagnostics start from a default DiagConfig.
        DiagConfigStore.setCurrent(DiagConfig())
        UpdateEstado.enInicio = false
        // Tras una foto que quedó en cola, las siguientes irían directo a la cola un rato.
        reiniciar(com.vellanix.apptecs.data.repo.EvidenciaUploader, "sinRedHasta", 0L)
    }

    override fun after() {
        // The activity and the websocket close before the backend they connect to.
        escenario?.close()
        WebSocketClient.cerrar()
        backend.close()
        System.clearProperty(Servidor.PROPIEDAD)
    }

    /** Cierra la app (la actividad); la sesión y Room quedan como estaban. */
    fun cerrar() {
        // The backend, the stored session and the database stay as they are, so the next abrir()
        // starts a new activity over the same state.
        escenario?.close()
        escenario = null
    }

    /**
     * With no intent, the default launch is used. The scenario is stored so that later helpers and
     * after() act on it.
     */
    fun abrir(intent: Intent? = null): ActivityScenario<MainActivity> =
        (intent?.let { ActivityScenario.launch<MainActivity>(it) } ?: ActivityScenario.launch(MainActivity::class.java))
            .also { escenario = it }

    /** Sesión guardada como la deja un login real contra el backend. */
    fun guardarSesion(usuario: String, password: String) {
        // first{} throws NoSuchElementException if the backend has no technician with that
        // username.
        val t = backend.tecnicos.first { it.usuario == usuario }
        val token = backend.iniciarSesion(usuario, password)
        // Stores the token, id and name the way a login would, so abrir() opens past the login
        // screen.
        TokenStore(app).saveSession(token, t.id, t.nombre)
    }

    /** PNG de lo que muestra la actividad, en target/screens/[nombre].png. */
    fun captura(nombre: String) {
        // The capturas.dir system property overrides the default folder, and mkdirs creates the
        // folder when it is missing.
        val dir = File(System.getProperty("capturas.dir") ?: "target/screens").apply { mkdirs() }
        // Nothing is written when no activity is open.
        escenario?.onActivity { a: Activity ->
            val v = a.window.decorView
            // Bitmap.createBitmap rejects a zero size, which a view that has not been laid out
            // would have, so each side is at least 1 pixel.
            val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // PNG is lossless, so the quality value 100 has no effect.
            File(dir, "$nombre.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** La cámara escribe un JPEG en la dirección que le dio la app ([carpeta] bajo cache o files) y responde OK. */
    fun responderCamara(carpeta: File): ByteArray {
        // Assigned inside onActivity, which runs on the main thread and returns only after the
        // block finishes, so the value is set by the return.
        lateinit var jpeg: ByteArray
        escenario!!.onActivity { a: Activity ->
            val s = org.robolectric.Shadows.shadowOf(a)
            // The app must already have started the camera request; otherwise there is no intent
            // to answer.
            val pedido = s.nextStartedActivityForResult.intent
            // Only the last path segment of the output URI is used, so carpeta must be the folder
            // that the URI maps to.
            val uri = pedido.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
            // A blank 64×48 image at JPEG quality 80 becomes the photo. Its bytes are returned so
            // callers can compare them with what was uploaded.
            jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
            File(carpeta, uri.lastPathSegment!!).writeBytes(jpeg)
            // Answers RESULT_OK with an empty intent, as a camera does when it has written to
            // EXTRA_OUTPUT.
            s.receiveResult(pedido, Activity.RESULT_OK, Intent())
        }
        return jpeg
    }

    /** Corre el drenado de la cola como lo hace WorkManager: un SyncWorker con sus parámetros. */
    fun drenarCola(): ListenableWorker.Result {
        // One dedicated thread serves as both the background executor and the task executor for
        // this single run.
        val hilo = Executors.newSingleThreadExecutor()
        // The worker gets empty input and no tags. Both updaters throw, so a worker that reports
        // progress or asks for foreground fails the run.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            hilo, WorkManagerTaskExecutor(hilo), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> error("sin progreso") }, ForegroundUpdater { _, _, _ -> error("sin primer plano") })
        // runBlocking returns only when the whole drain has finished, and the executor is shut
        // down afterwards.
        return runBlocking { SyncWorker(app, params).doWork() }.also { hilo.shutdown() }
    }

    /**
     * Sets a static field to valor, which is null by default. A Class is used as is; any other
     * value is replaced by its own class, which suits Kotlin objects because their property fields
     * are static.
     */
    private fun reiniciar(dueno: Any, campo: String, valor: Any? = null) {
        val clase = dueno as? Class<*> ?: dueno.javaClass
        // getDeclaredField sees only fields declared on that exact class, and set(null, …) works
        // only on static fields.
        clase.getDeclaredField(campo).apply { isAccessible = true }.set(null, valor)
    }
}

/** Espera (con el reloj real: hay red de por medio) a que aparezca [texto]. */
fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(texto, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Toca en la lista de Inicio la tarjeta de [cliente], no la cabecera del trabajo en curso (que sale antes que la lista). */
fun ComposeTestRule.tocarTarjeta(cliente: String) {
    esperarTexto(cliente)
    // Requiring a click action leaves out the in-progress header that shows the same name.
    val tarjeta = hasText(cliente) and hasClickAction()
    // Retries for up to 10 s. The scroll fails until the list is composed and holds the card, and
    // runCatching turns each failure into another try.
    waitUntil(10_000) { waitForIdle(); runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(tarjeta) }.isSuccess }
    onNode(tarjeta).performClick()
}

/** Entra desde la pantalla de login, como lo hace el técnico. */
fun ComposeTestRule.iniciarSesion(usuario: String, password: String) {
    // The fields are found by their label text, so the login screen must be showing first.
    esperarTexto("Entrar")
    onNodeWithText("Usuario").performTextInput(usuario)
    onNodeWithText("Contraseña").performTextInput(password)
    onNodeWithText("Entrar").performClick()
}
