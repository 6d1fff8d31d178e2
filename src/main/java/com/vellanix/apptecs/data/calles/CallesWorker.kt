/*
 * Runs one update of the streets package. It asks the server, then stops early if the ready local
 * file already has that version. Otherwise it downloads to a partial file, checks the SHA-256,
 * renames the file to calles_<version>.mbtiles and registers it. The map pill gets Bajando and
 * Error states only when no package is ready locally, so a background update never replaces the
 * state of a working map.
 */
package com.vellanix.apptecs.data.calles

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Trabajo único `calles_paquete`: baja el paquete de calles, lo verifica (sha256) y lo registra. */
class CallesWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val app = applicationContext
        val hayLocal = CallesPaquete.archivoListo(app) != null
        try {
            // Both no session and no package end as success, so WorkManager does not retry.
            val info = (CallesRed.consultar(app) as? CallesRed.Resultado.Hay)?.info ?: return@withContext Result.success()
            if (hayLocal && CallesPaquete.version(app) == info.version) {
                CallesPaquete.publicar(EstadoCalles.Listo(info.version)); return@withContext Result.success()
            }
            val parte = CallesPaquete.parte(app, info.version, info.sha256)
            if (!hayLocal) CallesPaquete.publicar(EstadoCalles.Bajando(0))
            CallesRed.bajar(app, info, parte) { hechos ->
                if (!hayLocal) CallesPaquete.publicar(EstadoCalles.Bajando((hechos * 100 / info.bytes).toInt().coerceIn(0, 100)))
            }
            val sha = sha256(parte)
            if (!sha.equals(info.sha256, ignoreCase = true)) {
                parte.delete(); CallesPaquete.olvidarParte(app)
                if (!hayLocal) CallesPaquete.publicar(EstadoCalles.Error("El paquete de calles llegó dañado."))
                return@withContext Result.failure()
            }
            val archivo = File(CallesPaquete.carpeta(app), "calles_${info.version}.mbtiles")
            if (!parte.renameTo(archivo)) throw IllegalStateException("no se pudo guardar")
            CallesPaquete.registrarListo(app, info.version, archivo, archivo.length(), sha, info.minz, info.maxz)
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (!hayLocal) CallesPaquete.publicar(EstadoCalles.Error("No se pudieron guardar las calles."))
            Result.failure()
        }
    }

    private fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { inp -> val b = ByteArray(64 * 1024); while (true) { val n = inp.read(b); if (n < 0) break; md.update(b, 0, n) } }
        // Produces lowercase hex with two digits per byte. The comparison above ignores case, so
        // the server may send either case.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
