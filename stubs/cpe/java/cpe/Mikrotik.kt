// Stand-in de una antena MikroTik del cliente: habla la API de RouterOS por TCP en 127.0.0.1
// (palabras con prefijo de largo, frases, /login, !re/!done/!trap) contra un equipo en memoria:
// resource, routerboard, identity, la interfaz wireless y sus perfiles de seguridad, tabla de
// registro, cliente y servidor DHCP, NAT, log, /execute con sus jobs y ping. La radio se engancha
// a la torre del aire cuyo SSID y clave tiene la config.
package cpe

import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Serves the device API from fixed in-memory tables and answers every command at once. Unlike a
 * real device, uptime, serial, versions, addresses and log times are fixed values that never
 * change.
 */
class Mikrotik(private val usuario: String, private val clave: String, private val torres: List<Torre>, ssid: String, psk: String) : AutoCloseable {

    private class Trap(msg: String) : Exception(msg)
    private class Job(val id: String, val hilo: Thread)

    val identity = "CPE-Mikrotik"
    val wlan = mutableMapOf(".id" to "*1", "name" to "wlan1", "mac-address" to "4C:5E:0C:11:22:33", "mode" to "station",
        "ssid" to ssid, "antenna-gain" to "16", "disabled" to "false", "frequency-mode" to "regulatory-domain",
        "scan-list" to "default", "security-profile" to "cliente", "nv2-security" to "disabled", "nv2-preshared-key" to "")
    val perfiles = mutableListOf(mutableMapOf(".id" to "*2", "name" to "cliente", "wpa-pre-shared-key" to psk, "wpa2-pre-shared-key" to psk))
    val nat = mutableListOf<MutableMap<String, String>>()
    val log = mutableListOf<Map<String, String>>()
    private val jobs = mutableListOf<Job>()
    private var siguienteId = 10

    /** Torre a la que está enganchada la radio con la config actual. */
    val torre: Torre? get() = if (wlan["disabled"] == "true") null else torres.enlace(wlan["ssid"], perfiles[0]["wpa2-pre-shared-key"])

    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val puerto: Int get() = server.localPort

    init {
        thread(isDaemon = true) { while (!server.isClosed) runCatching { server.accept() }.getOrNull()?.let { s -> thread(isDaemon = true) { atender(s) } } }
    }

    override fun close() { server.close(); synchronized(this) { jobs.forEach { it.hilo.interrupt() } } }

    private fun atender(s: Socket) = s.use {
        val ent = DataInputStream(s.getInputStream().buffered()); val sal = s.getOutputStream().buffered()
        var sesion = false
        while (true) {
            val frase = runCatching { generateSequence { leer(ent).takeIf { it.isNotEmpty() } }.toList() }.getOrNull() ?: return
            val attrs = frase.drop(1).filter { it.startsWith("=") }.associate { it.substring(1).substringBefore('=') to it.substring(1).substringAfter('=', "") }
            // Only exact-equality queries are applied, and all of them must match. The real API
            // also has stack operators such as ?#. A .tag attribute is ignored here, so replies
            // never echo it as the real API does.
            val consultas = frase.drop(1).filter { it.startsWith("?") }.associate { it.substring(1).substringBefore('=') to it.substringAfter('=') }
            try {
                val ruta = frase.first()
                if (ruta == "/login") {
                    if (attrs["name"] != usuario || attrs["password"] != clave) throw Trap("invalid user name or password (6)")
                    sesion = true; responder(sal, "!done")
                } else if (!sesion) throw Trap("not logged in")
                else synchronized(this) { orden(ruta, attrs, consultas, sal) }
            } catch (t: Trap) {
                responder(sal, "!trap", mapOf("message" to t.message!!)); responder(sal, "!done")
            }
            sal.flush()
        }
    }

    private fun orden(ruta: String, a: Map<String, String>, q: Map<String, String>, sal: OutputStream) {
        fun fila(m: Map<String, String>) = responder(sal, "!re", m)
        if (ruta.endsWith("/print")) {
            val campos = a[".proplist"]?.split(',')
            tabla(ruta.removeSuffix("/print")).filter { f -> q.all { (k, v) -> f[k] == v } }
                .forEach { f -> fila(if (campos == null) f else f.filterKeys { it in campos }) }
            return responder(sal, "!done")
        }
        when (ruta) {
            "/interface/wireless/set" -> {
                if (a["numbers"] != wlan["name"] && a["numbers"] != wlan[".id"]) throw Trap("no such item")
                val antes = torre; wlan.putAll(a - "numbers"); cambioDeEnlace(antes)
            }
            "/interface/wireless/security-profiles/set" -> {
                val p = perfiles.firstOrNull { it["name"] == a["numbers"] || it[".id"] == a["numbers"] } ?: throw Trap("no such item")
                a.filterKeys { it.endsWith("pre-shared-key") }.values.firstOrNull { it.length !in 8..64 }?.let {
                    throw Trap("value of wpa2-pre-shared-key must be between 8 and 64 characters")
                }
                val antes = torre; p.putAll(a - "numbers"); cambioDeEnlace(antes)
            }
            "/interface/wireless/monitor" -> {
                val t = torre
                // Returns one row and ends, whereas the real monitor command keeps streaming rows
                // until it is cancelled, unless once is given.
                fila(if (t == null) mapOf("status" to if (wlan["disabled"] == "true") "disabled" else "searching-for-network")
                else mapOf("status" to "connected-to-ess", "ssid" to t.ssid, "bssid" to t.mac, "radio-name" to t.nombre,
                    "channel" to "${t.freqMhz}/20/an", "signal-strength" to "${t.senal}@HT20-7", "signal-strength-ch0" to "${t.senal - 1}",
                    "signal-strength-ch1" to "${t.senal - 3}", "noise-floor" to "${t.ruido}", "signal-to-noise" to "${t.senal - t.ruido}",
                    "tx-ccq" to "${100 + t.senal + 40}", "rx-ccq" to "${100 + t.senal + 35}", "tx-rate" to "65Mbps-HT20", "rx-rate" to "58.5Mbps-HT20",
                    "wireless-protocol" to "nv2"))
            }
            "/interface/wireless/scan" -> {
                if (a["number"] != wlan["name"]) throw Trap("no such item")
                if (wlan["disabled"] == "true") throw Trap("interface not running")
                // The real scan keeps running until it is cancelled or its duration ends; here
                // each tower is listed once, instantly.
                torres.forEach { t ->
                    fila(mapOf("address" to t.mac, "ssid" to t.ssid, "channel" to "${t.freqMhz}/20/an", "sig" to "${t.senal}",
                        "nf" to "${t.ruido}", "snr" to "${t.senal - t.ruido}", "radio-name" to t.nombre, "routeros-version" to "6.49.10"))
                }
            }
            "/ping" -> {
                val n = a["count"]?.toInt() ?: 4; val t = torre; var recibidos = 0
                for (i in 0 until n) {
                    val ms = t?.let { (if (a["address"] == GATEWAY_TORRE) 2 else 25) + (-50 - it.senal) / 10 + i % 3 }
                    if (ms != null) recibidos++
                    fila(mapOf("seq" to "$i", "host" to a["address"].orEmpty(), "sent" to "${i + 1}", "received" to "$recibidos") +
                        (ms?.let { mapOf("time" to "${it}ms", "avg-rtt" to "${it}ms", "max-rtt" to "${it}ms") } ?: mapOf("status" to "timeout")))
                }
            }
            "/execute" -> {
                val id = "*${siguienteId++}"
                val script = a["script"].orEmpty()
                jobs += Job(id, thread(isDaemon = true) { runCatching { correrScript(script) }; synchronized(this) { jobs.removeAll { it.id == id } } })
                return responder(sal, "!done", mapOf("ret" to id))
            }
            "/system/script/job/remove" -> {
                val j = jobs.firstOrNull { it.id == a["numbers"] } ?: throw Trap("no such item")
                j.hilo.interrupt(); jobs.remove(j)
            }
            else -> throw Trap("no such command prefix")
        }
        responder(sal, "!done")
    }

    private fun tabla(ruta: String): List<Map<String, String>> {
        val t = torre
        return when (ruta) {
            "/system/resource" -> listOf(mapOf("board-name" to "SXTsq 5 ac", "version" to "6.49.10 (long-term)", "uptime" to "3d4h12m"))
            "/system/routerboard" -> listOf(mapOf("model" to "RBSXTsq5acD", "serial-number" to "HD8091ABCDE"))
            "/system/identity" -> listOf(mapOf("name" to identity))
            "/interface/wireless" -> listOf(wlan.toMap())
            "/interface/wireless/security-profiles" -> perfiles.map { it.toMap() }
            "/interface/wireless/registration-table" -> listOfNotNull(t?.let { mapOf("interface" to "wlan1", "mac-address" to it.mac, "radio-name" to it.nombre, "uptime" to "2h10m") })
            "/interface" -> listOf(mapOf("name" to "ether1", "link-downs" to "0"), mapOf("name" to "wlan1", "link-downs" to "${log.size}"))
            "/log" -> log
            "/ip/dhcp-client" -> listOf(mapOf("interface" to "wlan1", "status" to if (t != null) "bound" else "searching...") +
                (if (t != null) mapOf("address" to "10.20.0.58/24", "gateway" to GATEWAY_TORRE) else emptyMap()))
            "/ip/dhcp-server/lease" -> listOf(mapOf("address" to "192.168.88.254", "mac-address" to "50:C7:BF:01:02:03", "host-name" to "Archer_C6", "status" to "bound"))
            "/ip/firewall/nat" -> nat.map { it.toMap() }
            "/system/script/job" -> jobs.map { mapOf(".id" to it.id, "type" to "api-login") }
            else -> throw Trap("no such command prefix")
        }
    }

    private fun cambioDeEnlace(antes: Torre?) {
        if (antes != null && antes != torre) log += mapOf("time" to "09:00:00", "topics" to "wireless,info",
            "message" to "${antes.mac}@wlan1: disconnected, ssid changed")
    }

    /** Corre un script de /execute: `:delay Ns`, `:log ...` y `/interface wireless [security-profiles] set [find name="x"] k="v"`. */
    private fun correrScript(script: String) {
        // Understands only these statements. Any other line is skipped silently, and a failing set
        // is swallowed by runCatching, where the real script engine would run it or stop with an
        // error.
        for (st in Regex("""((?:[^;"]|"(?:\\.|[^"\\])*")+)""").findAll(script).map { it.value.trim() }.filter { it.isNotEmpty() }) {
            val espera = Regex("^:delay (\\d+)s$").find(st)
            if (espera != null) { Thread.sleep(espera.groupValues[1].toLong() * 1000); continue }
            if (st.startsWith(":log")) { synchronized(this) { log += mapOf("topics" to "script,warning", "message" to st.substringAfter('"').removeSuffix("\"")) }; continue }
            val m = Regex("""^/interface wireless (security-profiles )?set \[find name="((?:\\.|[^"\\])*)"\](.*)$""").find(st) ?: continue
            val pares = Regex("""([\w-]+)=("((?:\\.|[^"\\])*)"|\S+)""").findAll(m.groupValues[3])
                .associate { it.groupValues[1] to (if (it.groupValues[2].startsWith("\"")) it.groupValues[3].replace(Regex("\\\\(.)"), "$1") else it.groupValues[2]) }
            val ruta = "/interface/wireless/" + (if (m.groupValues[1].isNotEmpty()) "security-profiles/" else "") + "set"
            synchronized(this) { runCatching { orden(ruta, pares + ("numbers" to m.groupValues[2].replace(Regex("\\\\(.)"), "$1")), emptyMap(), OutputStream.nullOutputStream()) } }
        }
    }

    private fun responder(sal: OutputStream, tipo: String, attrs: Map<String, String> = emptyMap()) {
        (listOf(tipo) + attrs.map { "=${it.key}=${it.value}" } + "").forEach { p ->
            val b = p.toByteArray(); val n = b.size
            when {
                n < 0x80 -> sal.write(n)
                n < 0x4000 -> { sal.write((n shr 8) or 0x80); sal.write(n and 0xFF) }
                else -> { sal.write((n shr 16) or 0xC0); sal.write((n shr 8) and 0xFF); sal.write(n and 0xFF) }
            }
            sal.write(b)
        }
    }

    private fun leer(ent: DataInputStream): String {
        val c = ent.readUnsignedByte()
        // Handles only one- to three-byte length prefixes. The real protocol also has four- and
        // five-byte forms, which this reads as three-byte lengths.
        val n = when {
            (c and 0x80) == 0 -> c
            (c and 0xC0) == 0x80 -> ((c and 0x3F) shl 8) or ent.readUnsignedByte()
            else -> ((c and 0x1F) shl 16) or (ent.readUnsignedByte() shl 8) or ent.readUnsignedByte()
        }
        return ByteArray(n).also { ent.readFully(it) }.toString(Charsets.UTF_8)
    }
}
