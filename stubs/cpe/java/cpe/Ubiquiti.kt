// Stand-in de una antena Ubiquiti (airOS) del cliente: un servidor SSH (Apache MINA sshd) en
// 127.0.0.1 con un sh mínimo (`;`, `&&`, `|`, `>`, comillas, `$(...)`) que ejecuta los comandos
// que manda UbiquitiCpe contra un equipo en memoria: sus archivos (/tmp/system.cfg, flash,
// /var/log/messages, /proc/net/arp) y una radio que se engancha a la torre del aire cuyo SSID y
// clave tiene la config aplicada (rc.softrestart / reboot).
package cpe

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider

/**
 * Runs an SSH server on a free loopback port whose exec lines go to a small shell. sh splits on &&
 * and ;, partir and palabras handle pipes, quotes and $(...), comando applies redirections, and
 * ejecutar acts on the in-memory archivos map. aplicar rereads /tmp/system.cfg and links the radio
 * to the best matching Torre, which mcaStatus, ping and ip route report.
 */
class Ubiquiti(
    private val usuario: String, clave: String, private val torres: List<Torre>,
    hostname: String, ssid: String, psk: String,
) : AutoCloseable {

    /**
     * Every instance reports this same fixed MAC, unlike a real device, which has its own hardware
     * address.
     */
    val mac = "24:A4:3C:10:20:30"
    val archivos: MutableMap<String, String> = ConcurrentHashMap()
    /** Torre a la que está enganchada la radio (config aplicada). */
    @Volatile var torre: Torre? = null; private set
    /** Clave del equipo (alguien pudo cambiarla). */
    @Volatile var clave: String = clave
    /** dB que se pierden por cómo está apuntada la antena (0 = bien apuntada). */
    @Volatile var desvioDb: Int = 0
    private val hilos = mutableListOf<Thread>()

    init {
        archivos["/etc/version"] = "XW.v6.3.11\n"
        archivos["/tmp/system.cfg"] = listOf(
            "aaa.1.wpa.psk=$psk", "netconf.1.devname=eth0", "netconf.1.role=lan", "netmode=bridge",
            "radio.1.antenna.gain=23", "radio.1.mode=managed", "resolv.host.1.name=$hostname",
            "users.1.name=$usuario", "wireless.1.ssid=$ssid", "wpasupplicant.profile.1.network.1.psk=$psk",
            "wpasupplicant.profile.1.network.1.ssid=$ssid",
        ).joinToString("") { "$it\n" }
        archivos["flash"] = archivos.getValue("/tmp/system.cfg")
        archivos["/var/log/messages"] = ""
        archivos["/proc/net/arp"] = "IP address       HW type     Flags       HW address            Mask     Device\n" +
            "192.168.1.100    0x1         0x2         c4:6e:1f:aa:bb:cc     *        eth0\n"
        aplicar()
    }

    private val sshd = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"; port = 0
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        passwordAuthenticator = PasswordAuthenticator { u, p, _ -> u == usuario && p == this@Ubiquiti.clave }
        commandFactory = CommandFactory { _, linea -> Exec(linea) }
        start()
    }
    val puerto: Int get() = sshd.port

    override fun close() { hilos.forEach { it.interrupt() }; sshd.stop(true) }

    private fun cfg() = archivos["/tmp/system.cfg"].orEmpty().lines().filter { '=' in it }
        .associate { it.substringBefore('=') to it.substringAfter('=') }

    /** Lo que hace rc.softrestart: la radio toma la config de /tmp/system.cfg. */
    @Synchronized private fun aplicar() {
        val c = cfg()
        val antes = torre
        torre = torres.enlace(c["wireless.1.ssid"], c["wpasupplicant.profile.1.network.1.psk"])
        if (antes != null && antes != torre) archivos.merge("/var/log/messages",
            "Dec 14 09:00:00 kernel: ath0: deauth from ${antes.mac}: lost connection\n", String::plus)
    }

    private fun mcaStatus(): String {
        val c = cfg(); val t = torre?.let { it.copy(senal = it.senal - desvioDb) }
        val lineas = mutableListOf(
            "deviceName=${c["resolv.host.1.name"]},deviceId=$mac,firmwareVersion=XW.ar934x.v6.3.11,platform=NanoStation M5,deviceIp=192.168.1.20",
            "uptime=90061", "wlanOpmode=sta", "essid=${t?.ssid ?: c["wireless.1.ssid"]}", "netrole=${c["netmode"]}",
            "wlanConnections=${if (t != null) 1 else 0}", "noise=${t?.ruido ?: -95}", "wlanPolling=1",
        )
        // Only frequency, signal and AP MAC follow the linked tower; uptime, rates and distance
        // are fixed, while real mca-status reports live values.
        if (t != null) lineas += listOf("freq=${t.freqMhz}", "chanbw=20", "signal=${t.senal}", "chain0Signal=${t.senal - 2}",
            "chain1Signal=${t.senal - 4}", "ccq=${(100 + t.senal) * 20}", "wlanTxRate=130", "wlanRxRate=117",
            "apMac=${t.mac}", "distance=1200", "wlanUptime=3600", "wlanIpAddress=10.20.0.57")
        return lineas.joinToString("") { "$it\n" }
    }

    private fun iwlist(): String = "ath0      Scan completed :\n" + torres.withIndex().joinToString("") { (i, t) ->
        "          Cell %02d - Address: ${t.mac}\n                    ESSID:\"${t.ssid}\"\n".format(i + 1) +
            "                    Frequency:${t.freqMhz / 1000.0} GHz\n" +
            "                    Quality=${95 + t.senal}/94  Signal level=${t.senal} dBm  Noise level=${t.ruido} dBm\n" +
            "                    Extra:ieee_mode=11naht20\n"
    }

    /** Ping por la red de la torre: sin enlace no responde nadie. */
    private fun ping(host: String, n: Int): Pair<Int, String> {
        val t = torre
        val base = if (host == GATEWAY_TORRE) 2.0 else 25.0
        // Times are computed from the tower's signal, not measured; with no tower every packet is
        // lost and ping exits 1.
        val tiempos = if (t == null) emptyList() else List(n) { base + (-50 - t.senal) / 10.0 + it % 3 }
        val sb = StringBuilder("PING $host ($host): 56 data bytes\n")
        tiempos.forEachIndexed { i, ms -> sb.append("64 bytes from $host: seq=$i ttl=64 time=%.1f ms\n".format(ms)) }
        sb.append("\n--- $host ping statistics ---\n$n packets transmitted, ${tiempos.size} packets received, ${100 - tiempos.size * 100 / n}% packet loss\n")
        if (tiempos.isNotEmpty()) sb.append("round-trip min/avg/max = %.1f/%.1f/%.1f ms\n".format(tiempos.min(), tiempos.average(), tiempos.max()))
        return (if (tiempos.isEmpty()) 1 else 0) to sb.toString()
    }

    // ── sh mínimo ─────────────────────────────────────────────────────────────

    private class Salida(var codigo: Int = 0, val out: StringBuilder = StringBuilder(), val err: StringBuilder = StringBuilder())

    /** Ejecuta [linea]: frases separadas por `;` o `&&` (esta solo si la anterior salió bien). */
    fun sh(linea: String, stdin: () -> String): Pair<Int, String> {
        val total = StringBuilder(); var codigo = 0
        for ((sep, frase) in partir(linea, listOf("&&", ";"))) {
            if (sep == "&&" && codigo != 0) continue
            var entrada: () -> String = stdin
            var s = Salida()
            for (cmd in partir(frase, listOf("|")).map { it.second }) {
                s = comando(palabras(cmd, stdin), entrada)
                val o = s.out.toString(); entrada = { o }
            }
            codigo = s.codigo
            total.append(s.out).append(s.err)
        }
        return codigo to total.toString()
    }

    /** Parte [texto] por los [seps] que estén fuera de comillas y de `$(...)`. */
    private fun partir(texto: String, seps: List<String>): List<Pair<String, String>> {
        val out = mutableListOf<Pair<String, String>>()
        var comilla: Char? = null; var prof = 0; var previo = ";"; var ini = 0; var i = 0
        while (i < texto.length) {
            val c = texto[i]
            when {
                comilla != null -> { if (c == '\\' && comilla == '"') i++ else if (c == comilla) comilla = null }
                c == '\'' || c == '"' -> comilla = c
                // || is never split here, so a || chain stays inside one command, unlike sh, where
                // the right side runs on failure.
                c == '(' -> prof++
                c == ')' -> prof--
                prof == 0 -> seps.firstOrNull { texto.startsWith(it, i) && !(it == "|" && texto.startsWith("||", i)) }?.let { s ->
                    out += previo to texto.substring(ini, i); previo = s; ini = i + s.length; i += s.length - 1
                }
            }
            i++
        }
        out += previo to texto.substring(ini)
        return out.filter { it.second.isNotBlank() }
    }

    /** Palabras de un comando, con comillas quitadas y `$(...)` ya sustituido. */
    private fun palabras(cmd: String, stdin: () -> String): List<String> {
        val out = mutableListOf<String>(); val w = StringBuilder(); var hay = false; var i = 0
        fun sustituir(desde: Int): Int {
            var prof = 1; var j = desde
            while (prof > 0) { if (cmd[j] == '(') prof++ else if (cmd[j] == ')') prof--; j++ }
            w.append(sh(cmd.substring(desde, j - 1), stdin).second.trimEnd('\n')); hay = true
            return j
        }
        while (i < cmd.length) {
            val c = cmd[i]
            when {
                c.isWhitespace() -> { if (hay) out += w.toString(); w.clear(); hay = false; i++ }
                c == '\'' -> { val f = cmd.indexOf('\'', i + 1); w.append(cmd, i + 1, f); hay = true; i = f + 1 }
                c == '"' -> {
                    i++; hay = true
                    while (cmd[i] != '"') {
                        if (cmd[i] == '\\') { w.append(cmd[i + 1]); i += 2 }
                        else if (cmd.startsWith("$(", i)) i = sustituir(i + 2)
                        else w.append(cmd[i++])
                    }
                    i++
                }
                c == '\\' -> { w.append(cmd[i + 1]); hay = true; i += 2 }
                cmd.startsWith("$(", i) -> i = sustituir(i + 2)
                else -> { w.append(c); hay = true; i++ }
            }
        }
        if (hay) out += w.toString()
        return out
    }

    /** Un comando con sus redirecciones (`> archivo`, `>/dev/null`, `2>/dev/null`, `2>&1`). */
    private fun comando(ws: List<String>, stdin: () -> String): Salida {
        val args = mutableListOf<String>(); var destino: String? = null; var sinErr = false
        var i = 0
        while (i < ws.size) {
            when {
                ws[i] == ">" -> destino = ws[++i]
                ws[i].startsWith(">") -> destino = ws[i].substring(1)
                ws[i] == "2>/dev/null" -> sinErr = true
                ws[i] == "2>&1" -> {}
                else -> args += ws[i]
            }
            i++
        }
        val s = Salida()
        try { ejecutar(args, stdin, s) } catch (e: InterruptedException) { s.codigo = 130 }
        if (sinErr) s.err.clear()
        if (destino != null) { if (destino != "/dev/null") archivos[destino] = s.out.toString(); s.out.clear() }
        return s
    }

    private fun ejecutar(a: List<String>, stdin: () -> String, s: Salida) {
        fun falla(msg: String, codigo: Int = 1) { s.err.append(msg).append('\n'); s.codigo = codigo }
        fun leer(f: String) = archivos[f] ?: run { falla("cat: can't open '$f': No such file or directory"); "" }
        val r = a.drop(1)
        // reboot and rc.softrestart only reload config and relink the radio, keeping the SSH
        // session open, unlike a real reboot; cfgmtd ignores its arguments.
        when (a.firstOrNull()) {
            null -> {}
            "cat" -> if (r.isEmpty()) s.out.append(stdin()) else r.forEach { s.out.append(leer(it)) }
            "echo" -> s.out.append(r.joinToString(" ")).append('\n')
            "cp" -> archivos[r[1]] = leer(r[0])
            "mv" -> archivos.remove(r[0])?.let { archivos[r[1]] = it } ?: falla("mv: can't rename '${r[0]}'")
            "rm" -> r.filter { !it.startsWith("-") }.forEach { archivos.remove(it) }
            "chmod", "sleep" -> if (a[0] == "sleep") Thread.sleep(r[0].toLong() * 1000) else if (r[1] !in archivos) falla("chmod: ${r[1]}: No such file")
            "mca-status" -> s.out.append(mcaStatus())
            "iwlist" -> if (r.getOrNull(0) == "ath0" && r.getOrNull(1) == "scan") s.out.append(iwlist()) else falla("${r.getOrNull(0)}  No such device")
            "ping" -> ping(r.last(), r[r.indexOf("-c") + 1].toInt()).let { (c, o) -> s.codigo = c; s.out.append(o) }
            "ip" -> if (r == listOf("route")) {
                if (torre != null) s.out.append("default via $GATEWAY_TORRE dev br0\n10.20.0.0/24 dev br0 scope link  src 10.20.0.57\n")
                s.out.append("192.168.1.0/24 dev br0 scope link  src 192.168.1.20\n")
            } else falla("ip: unknown command")
            "grep" -> {
                val patron = Regex(r.first { !it.startsWith("-") }, if ("-iE" in r || "-i" in r) setOf(RegexOption.IGNORE_CASE) else emptySet())
                val texto = r.drop(r.indexOfFirst { !it.startsWith("-") } + 1).firstOrNull()?.let { leer(it) } ?: stdin()
                val lineas = texto.lines().filter { it.isNotEmpty() && patron.containsMatchIn(it) }
                lineas.forEach { s.out.append(it).append('\n') }; if (lineas.isEmpty()) s.codigo = 1
            }
            "tail" -> stdin().lines().filter { it.isNotEmpty() }.takeLast(r[0].removePrefix("-").toInt()).forEach { s.out.append(it).append('\n') }
            "awk" -> {
                // Solo la forma '/regex/{print $N; exit}': el campo N de la primera línea que coincide.
                val m = Regex("^/(.*)/\\{print \\$(\\d+); exit}$").find(r[0]) ?: return falla("awk: syntax error")
                stdin().lines().firstOrNull { Regex(m.groupValues[1]).containsMatchIn(it) }
                    ?.trim()?.split(Regex("\\s+"))?.getOrNull(m.groupValues[2].toInt() - 1)?.let { s.out.append(it).append('\n') }
            }
            "cfgmtd" -> archivos["flash"] = leer("/tmp/system.cfg")
            "/usr/etc/rc.d/rc.softrestart" -> aplicar()
            "reboot" -> { archivos.remove("/var/run/testmode"); archivos["/tmp/system.cfg"] = leer("flash"); aplicar() }
            "[" -> s.codigo = when {
                r.size == 3 && r[0] == "-f" -> if (r[1] in archivos) 0 else 1
                r.size == 4 && r[1] == "=" -> if (r[0] == r[2]) 0 else 1
                else -> 2
            }
            "start-stop-daemon" -> {
                // -b: el script (sh -c) corre aparte; el pidfile queda en /tmp.
                archivos[r[r.indexOf("-p") + 1]] = "1"
                val script = r[r.indexOf("-c") + 1]
                // The pidfile holds a fixed "1", not a process id.
                synchronized(hilos) { hilos += thread(isDaemon = true) { sh(script) { "" } } }
            }
            else -> falla("sh: ${a[0]}: not found", 127)
        }
    }

    /** Un `exec` por SSH: la línea va al sh; stdin se lee solo si un comando lo pide. */
    private inner class Exec(private val linea: String) : Command {
        private lateinit var entrada: InputStream
        private lateinit var salida: OutputStream
        private lateinit var fin: ExitCallback
        override fun setInputStream(i: InputStream) { entrada = i }
        override fun setOutputStream(o: OutputStream) { salida = o }
        /**
         * The error stream is dropped and error text is mixed into stdout, unlike a real shell,
         * which writes it to stderr.
         */
        override fun setErrorStream(e: OutputStream) {}
        override fun setExitCallback(c: ExitCallback) { fin = c }
        override fun destroy(channel: ChannelSession) {}
        override fun start(channel: ChannelSession, env: Environment) {
            thread(isDaemon = true) {
                val (codigo, out) = sh(linea) { entrada.readBytes().toString(Charsets.UTF_8) }
                salida.write(out.toByteArray()); salida.flush()
                fin.onExit(codigo)
            }
        }
    }
}
