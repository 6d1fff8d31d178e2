package com.vellanix.apptecs.data.diag

import android.content.Context
import android.os.Build
import android.os.Process
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.auth.TokenStore
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Caja negra de cierres forzados: un manejador global de excepciones no
 * capturadas que deja constancia del fallo para enviarlo después.
 *
 * Flujo:
 *  - Thread.setDefaultUncaughtExceptionHandler captura CUALQUIER cierre no
 *    capturado, en cualquier hilo.
 *  - Guarda al disco el stacktrace+hilo+versión+equipo ANTES de cerrar (sin
 *    red: el proceso puede morir en el acto).
 *  - Más tarde, enviarPendiente lo sube a app_cierre.php con el token; si
 *    responde ok, borra el archivo; si no, lo conserva para reintentar.
 */
object CajaNegra {
    private const val ARCHIVO = "caja_negra_cierre.txt"
    /**
     * Cap of 60 * 1024 = 61,440 characters, applied when saving and again when reading back for
     * upload.
     */
    private const val TOPE = 60 * 1024
    /**
     * True while an upload runs, so overlapping enviarPendiente calls cannot send the same report
     * twice.
     */
    private val enviando = AtomicBoolean(false)

    /**
     * Instala el manejador por defecto. Idempotente: si ya está puesto no duplica.
     */
    fun instalar(ctx: Context) {
        runCatching {
            val app = ctx.applicationContext
            val previo = Thread.getDefaultUncaughtExceptionHandler()
            // A second call returns here, so the handler never wraps itself and saves or chains
            // twice.
            if (previo is Manejador) return
            Thread.setDefaultUncaughtExceptionHandler(Manejador(app, previo))
        }
    }

    /** Guarda el reporte del fallo en `filesDir`, sobrescribiendo cualquier
     *  reporte anterior. Síncrono — leve y sin red. */
    private fun guardar(app: Context, t: Thread, e: Throwable) {
        val sw = StringWriter()
        PrintWriter(sw).use { e.printStackTrace(it) }
        val st = sw.toString()
        // A fresh formatter per crash, since SimpleDateFormat is not thread-safe and crashes can
        // arrive on any thread.
        val stampFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val cuerpo = buildString {
            append("fecha: ").append(stampFmt.format(Date())).append('\n')
            append("version: 1.0.87 (143)\n")
            append("telefono: ${Build.MANUFACTURER} ${Build.MODEL}\n")
            append("android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
            append("hilo: ${t.name}\n\n")
            append(st)
        }.take(TOPE)
        // Overwrites, so only the most recent crash is kept until it is uploaded.
        File(app.filesDir, ARCHIVO).writeText(cuerpo)
    }

    /** Intenta subir un reporte pendiente. Silencioso: nunca rompe ni muestra nada. */
    fun enviarPendiente(ctx: Context, store: TokenStore) {
        // A caller that loses the race returns at once and does no upload.
        if (!enviando.compareAndSet(false, true)) return
        try {
            val file = File(ctx.applicationContext.filesDir, ARCHIVO)
            if (!file.exists() || file.length() == 0L) return
            val token = store.getToken()
            if (token.isNullOrEmpty()) return  // sin sesión no se puede acreditar; se reintenta luego
            val body = file.readText().take(TOPE).toRequestBody("text/plain; charset=utf-8".toMediaType())
            val cli = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build()
            cli.newCall(
                Request.Builder()
                    .url(Servidor.url("https://reportes.example/apptecs/api/app_cierre.php"))
                    .header("Authorization", "Bearer $token")
                    .header("X-App-Version", "1.0.87")
                    .header("X-App-Version-Code", "143")
                    .post(body).build()
            ).execute().use { r ->
                val resp = r.body?.string().orEmpty()
                // Both HTTP success and a literal "ok":true in the body are required to delete the
                // report.
                if (r.isSuccessful && resp.contains("\"ok\":true")) {
                    file.delete()  // subido: limpiar para no duplicar
                }
                // Si no: se conserva y se reintenta en la próxima llamada.
            }
        } catch (_: Throwable) {
            // Nada: que el fallback jamás genere otro cierre.
        } finally {
            // Runs after early returns too, so later calls can retry.
            enviando.set(false)
        }
    }

    private class Manejador(
        private val app: Context,
        private val anterior: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            try {
                guardar(app, t, e)
            } catch (_: Throwable) {
                // La caja negra NUNCA debe estorbar ni empeorar el cierre original.
            }
            // Propagar al manejador previo (restaura el diálogo/flujo normal del
            // sistema, crash intacto). Si no había, cortar el proceso limpio.
            anterior?.uncaughtException(t, e) ?: run {
                // exitProcess follows in case the kill has not ended the process yet.
                Process.killProcess(Process.myPid())
                exitProcess(10)
            }
        }
    }
}
