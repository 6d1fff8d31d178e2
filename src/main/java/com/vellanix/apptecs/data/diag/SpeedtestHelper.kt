/*
 * run measures download over cfg.speedtestBajadaSubtests windows (at least one), then upload over
 * a single window. Each window goes through fase, which repeats a 1,000,000-byte transfer until
 * the warm-up plus the window has elapsed. Download Mbps is the mean of the subtest samples, and
 * downloadCv is their coefficient of variation. The first error seen is kept, and it becomes the
 * result error only when both directions measured nothing.
 */
package com.vellanix.apptecs.data.diag

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Speedtest HTTP contra el host de [DiagConfig.speedtestHost]: baja bloques de `download.php`
 * y sube bloques a `upload.php` durante la ventana de cada fase, y cuenta los bytes movidos.
 * El calentamiento ([DiagConfig.speedtestWarmupMs]) no entra en la medida.
 */
object SpeedtestHelper {
    private const val BLOQUE = 1_000_000

    suspend fun run(
        downloadUrl: String,
        uploadUrl: String,
        cfg: DiagConfig,
        onProgress: (SpeedtestProgress) -> Unit,
    ): SpeedtestResult = withContext(Dispatchers.IO) {
        var primerError: String? = null
        val subtests = cfg.speedtestBajadaSubtests.coerceAtLeast(1)
        val muestras = (1..subtests).map { n ->
            fase(SpeedtestPhase.DOWNLOAD, cfg.speedtestBajadaVentanaMs, cfg.speedtestWarmupMs, n, subtests, onProgress) {
                bajar(downloadUrl)
            }.also { if (it.second != null && primerError == null) primerError = it.second }.first
        }
        val (subida, errSubida) = fase(SpeedtestPhase.UPLOAD, cfg.speedtestSubidaVentanaMs, cfg.speedtestWarmupMs, 1, 1, onProgress) {
            subir(uploadUrl)
        }
        if (primerError == null) primerError = errSubida
        val bajada = muestras.average()
        // This is the population standard deviation divided by the mean. Samples 40 and 60 give a
        // mean of 50, a deviation of 10 and a cv of 0.2.
        val cv = if (bajada > 0) sqrt(muestras.sumOf { (it - bajada) * (it - bajada) } / muestras.size) / bajada else 0.0
        onProgress(SpeedtestProgress(SpeedtestPhase.DONE, 0.0, 0, 0))
        SpeedtestResult(
            downloadMbps = bajada,
            uploadMbps = subida,
            downloadSamples = muestras,
            downloadCv = cv,
            error = if (bajada <= 0.0 && subida <= 0.0) (primerError ?: "sin_datos") else null,
            firstErrorMsg = primerError,
        )
    }

    /** Repite [paso] (que devuelve bytes movidos) durante la ventana; da Mbps y el primer error. */
    private suspend fun fase(
        fase: SpeedtestPhase, ventanaMs: Long, warmupMs: Long, n: Int, total: Int,
        onProgress: (SpeedtestProgress) -> Unit, paso: () -> Long,
    ): Pair<Double, String?> = withContext(Dispatchers.IO) {
        val inicio = System.currentTimeMillis()
        var medidoDesde = 0L
        var bytes = 0L
        var error: String? = null
        // A transfer started near the end may run past the window. The final rate uses the real
        // elapsed time.
        while (System.currentTimeMillis() - inicio < warmupMs + ventanaMs) {
            ensureActive()
            val antes = System.currentTimeMillis()
            // An IOException ends the phase early, and the bytes counted so far still give a rate.
            val movidos = try { paso() } catch (e: IOException) { error = error ?: (e.localizedMessage ?: "io"); break }
            val ahora = System.currentTimeMillis()
            // Transfers that finish inside the warm-up are discarded. The first one that finishes
            // after the warm-up counts in full, timed from its own start.
            if (ahora - inicio < warmupMs) continue
            // ahora - 1 keeps the start at least 1 ms before ahora, so the rate never divides by
            // zero.
            if (medidoDesde == 0L) medidoDesde = minOf(antes, ahora - 1)
            bytes += movidos
            onProgress(SpeedtestProgress(fase, mbps(bytes, ahora - medidoDesde), ahora - inicio, warmupMs + ventanaMs, n, total))
        }
        val ms = if (medidoDesde == 0L) 0L else System.currentTimeMillis() - medidoDesde
        (if (ms > 0) mbps(bytes, ms) else 0.0) to error
    }

    /**
     * Bits per millisecond divided by 1000 gives Mbps. For example, 1,000,000 bytes in 800 ms
     * gives 8,000,000 / 1000 / 800 = 10.
     */
    private fun mbps(bytes: Long, ms: Long): Double = bytes * 8.0 / 1000.0 / ms

    private fun bajar(url: String): Long {
        val c = URL("$url?bytes=$BLOQUE").openConnection() as HttpURLConnection
        c.connectTimeout = 5000; c.readTimeout = 5000
        try {
            // A non-2xx reply is raised as an IOException, so fase treats it like a network error.
            if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}")
            val buf = ByteArray(64 * 1024)
            var total = 0L
            c.inputStream.use { s -> while (true) { val r = s.read(buf); if (r < 0) break; total += r } }
            return total
        } finally { c.disconnect() }
    }

    private fun subir(url: String): Long {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 5000; c.readTimeout = 5000
        c.doOutput = true; c.requestMethod = "POST"
        // Fixed-length streaming sends the 1,000,000 zero bytes without buffering the whole body.
        // The block counts only if the reply is 2xx.
        c.setFixedLengthStreamingMode(BLOQUE)
        try {
            c.outputStream.use { it.write(ByteArray(BLOQUE)) }
            if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}")
            return BLOQUE.toLong()
        } finally { c.disconnect() }
    }
}
