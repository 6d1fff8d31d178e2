/*
 * Runs the system ping binary on the IO dispatcher and turns its combined stdout/stderr into a
 * PingResult by matching regexes against the text. disponible() probes loopback once and keeps the
 * answer in a shared cache. ping() builds the command-line flags, reads the output under an
 * overall timeout and hands it to parse(). tcpCheck() times plain socket connects as a fallback
 * measurement that fills the same result type.
 */
package com.vellanix.apptecs.data.diag

import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Helper de ping: admite TTL, tamaño de payload y Don't Fragment. Incluye además una
 * sonda TCP ([tcpCheck]) para cuando ICMP no está disponible.
 */
object PingHelper {
    /**
     * Null until the first disponible() call finishes; afterwards that result, including false, is
     * returned without running ping again.
     */
    @Volatile private var disponibleCache: Boolean? = null

    suspend fun disponible(): Boolean {
        disponibleCache?.let { return it }
        val ok = withContext(Dispatchers.IO) {
            var p: Process? = null
            try {
                p = ProcessBuilder("/system/bin/ping", "-c", "1", "-W", "1", "127.0.0.1")
                    .redirectErrorStream(true).start()
                // A null read result means the overall 3 s limit expired, and the probe then
                // reports false.
                val out = withTimeoutOrNull(3_000) { p!!.inputStream.bufferedReader().readText() }
                    ?: return@withContext false
                p!!.waitFor()
                parse("127.0.0.1", out).received > 0
            } catch (e: CancellationException) { throw e }
            catch (t: Throwable) { false }
            finally { p?.takeIf { it.isAlive }?.destroy() }
        }
        disponibleCache = ok
        return ok
    }

    private val REGEX_TIME = Regex("""time[=<]\s*([0-9.]+)\s*ms""")
    /**
     * Groups: 1 = transmitted, 2 = received, 3 = optional loss percentage, since some ping builds
     * omit the loss clause.
     */
    private val REGEX_STATS = Regex("""(\d+)\s+packets\s+transmitted,\s*(\d+)\s+(?:packets\s+)?received(?:,\s*(\d+)%\s+packet\s+loss)?""")
    private val REGEX_MDEV = Regex("""(?:rtt|round-trip)\s+min/avg/max/mdev\s*=\s*([0-9.]+)/([0-9.]+)/([0-9.]+)/([0-9.]+)""")
    private val REGEX_TTL_EXCEEDED = Regex("""From\s+(\d+\.\d+\.\d+\.\d+).*?(?:Time to live exceeded|Hop limit exceeded)""")
    private val REGEX_MTU_FRAG = Regex("""(?:Frag\s+needed|Message too long).*?\(?mtu\s*=\s*(\d+)\)?""")
    private val REGEX_UNREACH = Regex("""From\s+(\d+\.\d+\.\d+\.\d+).*?(?:Destination|Unreachable)""")

    suspend fun ping(
        host: String,
        count: Int = 3,
        ttl: Int? = null,
        size: Int? = null,
        dontFragment: Boolean = false,
        perPingTimeoutSec: Int = 2,
        totalTimeoutMs: Long = 10_000
    ): PingResult = withContext(Dispatchers.IO) {
        // -W is the per-reply wait in seconds; optional flags are appended before the host, which
        // must be the last argument.
        val args = mutableListOf("/system/bin/ping", "-c", count.toString(), "-W", perPingTimeoutSec.toString())
        ttl?.let { args += listOf("-t", it.toString()) }
        // "-M do" asks ping to set Don't Fragment, so oversized packets yield the "Frag
        // needed"/"mtu=" lines parsed below.
        if (dontFragment) args += listOf("-M", "do")
        size?.let { args += listOf("-s", it.toString()) }
        args += host
        var proc: Process? = null
        try {
            val p = ProcessBuilder(args).redirectErrorStream(true).start()
            proc = p
            val out = withTimeoutOrNull(totalTimeoutMs) { p.inputStream.bufferedReader().readText() }
                ?: return@withContext PingResult(host, false, error = "timeout")
            p.waitFor()
            parse(host, out)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            PingResult(host, false, error = t.localizedMessage ?: "exec_error")
        } finally {
            // Matar el proceso si sigue vivo para no dejar procesos colgados.
            proc?.takeIf { it.isAlive }?.destroy()
        }
    }

    private fun parse(host: String, out: String): PingResult {
        val mdev = REGEX_MDEV.find(out)
        val stats = REGEX_STATS.find(out)
        val ttlEx = REGEX_TTL_EXCEEDED.find(out)
        // Las líneas con `local error` se marcan aparte y no cuentan para la pista de MTU.
        val localError = out.lineSequence().any { it.contains("local error", ignoreCase = true) }
        val frag = out.lineSequence()
            .filter { !it.contains("local error", ignoreCase = true) }
            .mapNotNull { REGEX_MTU_FRAG.find(it) }
            .firstOrNull()
        val unreach = REGEX_UNREACH.find(out)
        val sent = stats?.groupValues?.get(1)?.toIntOrNull() ?: 0
        val recv = stats?.groupValues?.get(2)?.toIntOrNull() ?: 0
        // If the loss group is absent, loss is derived with integer division, e.g. sent 3,
        // received 2 gives 100/3 = 33; with no stats line, sent is 0 and loss is 100.
        val loss = stats?.groupValues?.get(3)?.toIntOrNull()
            ?: if (sent > 0) (sent - recv) * 100 / sent else 100
        return PingResult(
            host = host,
            ok = recv > 0,
            sent = sent,
            received = recv,
            lossPct = loss,
            minMs = mdev?.groupValues?.get(1)?.toDoubleOrNull(),
            avgMs = mdev?.groupValues?.get(2)?.toDoubleOrNull(),
            maxMs = mdev?.groupValues?.get(3)?.toDoubleOrNull(),
            jitterMs = mdev?.groupValues?.get(4)?.toDoubleOrNull(),
            mtuFragmentation = frag?.groupValues?.get(1)?.toIntOrNull(),
            localError = localError,
            firstHopIp = ttlEx?.groupValues?.get(1) ?: unreach?.groupValues?.get(1),
            rawOutput = out.takeLast(500)
        )
    }

    /**
     * Sonda TCP para cuando ICMP no está disponible: hace [count] intentos de conexión y
     * calcula pérdida y latencia mínima/media/máxima. Requiere un host con ese puerto abierto.
     */
    suspend fun tcpCheck(
        host: String,
        port: Int,
        count: Int = 12,
        connectTimeoutMs: Int = 1500
    ): PingResult = withContext(Dispatchers.IO) {
        var received = 0
        val samples = ArrayList<Double>(count)
        repeat(count) {
            // Comprobar cancelación entre intentos.
            ensureActive()
            // Elapsed time covers socket creation and connect, but only successful attempts add a
            // sample, so min/avg/max ignore failures.
            val t0 = System.nanoTime()
            val ok = kotlin.runCatching { Socket().use { it.connect(InetSocketAddress(host, port), connectTimeoutMs) } }.isSuccess
            if (ok) {
                received++
                samples += (System.nanoTime() - t0) / 1_000_000.0
            }
            // Pausa breve entre intentos.
            kotlin.runCatching { Thread.sleep(120) }
        }
        // E.g. count 12 with 9 connects gives (3*100)/12 = 25% loss; count 0 reports 100%.
        val loss = if (count > 0) (count - received) * 100 / count else 100
        PingResult(
            host = "$host:$port",
            ok = received > 0,
            sent = count,
            received = received,
            lossPct = loss,
            minMs = samples.minOrNull(),
            avgMs = if (samples.isNotEmpty()) samples.average() else null,
            maxMs = samples.maxOrNull(),
            error = if (received == 0) "sin_conexion" else null
        )
    }
}
