/*
 * Drives a CPE antenna over an SSH client, running shell commands and parsing their text output.
 * Status comes from mca-status, config from /tmp/system.cfg as key=value lines, and scans from
 * iwlist. An SSID change follows a fixed order: read the config map, edit it, write it back, start
 * test mode with a timed reboot, poll with verificar, then either confirmar writes to flash or
 * regresar restores the backup. These steps share state only through device files: the .acme_bak
 * backup, the /tmp/acme_pendiente token and /var/run/testmode. The companion parsers are pure
 * functions over strings.
 */
package com.vellanix.apptecs.data.antena

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.UUID

/**
 * Driver de las antenas Ubiquiti (airOS) por SSH. Los cambios se escriben en /tmp/system.cfg,
 * se aplican en modo prueba y solo se graban en flash al confirmar.
 */
class UbiquitiCpe(private val ssh: SshCliente) : AntenaCpe {
    override val marca = MarcaCpe.UBIQUITI
    /**
     * Exposes the same number of seconds that the background rollback job sleeps before it
     * reboots.
     */
    override val regresoSeg = REGRESO_SEG
    override val escaneoSeg = 8

    /** Estado en vivo del enlace; lo actualiza enlaceDe, queda null hasta la primera lectura. */
    override val vivo = MutableStateFlow<Vivo?>(null)

    val host: String get() = ssh.host

    override fun close() = ssh.close()

    /**
     * Returns a mutable LinkedHashMap so callers can edit entries in place and pass the map back
     * to escribirCfg.
     */
    private suspend fun leerCfg(): LinkedHashMap<String, String> = parseCfg(ssh.exec("cat /tmp/system.cfg"))

    private suspend fun escribirCfg(m: Map<String, String>, ruta: String = "/tmp/system.cfg") {
        // escritura atómica: primero a un temporal y luego mv sobre la ruta final.
        val cmd = "cat > ${ruta}.acme_tmp && mv ${ruta}.acme_tmp $ruta && echo OK"
        // The config text is fed as the input of `cat`; cfgTexto sorts the keys, so the written
        // file does not keep the order it was read in.
        val out = ssh.exec(cmd, cfgTexto(m))
        // Fails with IllegalStateException if the OK marker is missing, quoting at most 120
        // characters of output.
        check(out.contains("OK")) { "No se pudo escribir la config: ${out.take(120)}" }
    }

    // ── lecturas ─────────────────────────────────────────────────────────────

    /** Lee /etc/version, mca-status y system.cfg en un solo exec; la versión de /etc/version
     *  tiene prioridad sobre `firmwareVersion` de mca-status. */
    override suspend fun info(): CpeInfo {
        // One round trip: the @@MCA and @@CFG markers split the combined output back into its
        // three sections.
        val out = ssh.exec("cat /etc/version; echo @@MCA; mca-status; echo @@CFG; cat /tmp/system.cfg")
        // Takes only the first line of the /etc/version section, trimmed.
        val fwSuelto = out.substringBefore("@@MCA").trim().lineSequence().firstOrNull()?.trim()
        // Only the text between the two markers is parsed as mca-status output.
        val mca = parseMca(out.substringAfter("@@MCA").substringBefore("@@CFG").trim())
        val cfg = parseCfg(out.substringAfter("@@CFG"))
        // deFabrica is true when either the SSH login user or the first configured user is the
        // literal "ubnt".
        val usuarioLibre = ssh.usuario == "ubnt" || cfg["users.1.name"] == "ubnt"

        // serial and modelo are always null here, and wlanId and wlanName both carry the fixed
        // interface name.
        return CpeInfo(
            marca = marca,
            board = mca["platform"],
            serial = null,
            modelo = null,
            version = fwSuelto ?: mca["firmwareVersion"],
            identity = mca["deviceName"] ?: cfg["resolv.host.1.name"],
            uptime = mca["uptime"]?.toLongOrNull()?.let(::fmtSeg),
            wlanId = WLAN,
            wlanName = WLAN,
            mac = mca["deviceId"]?.uppercase(),
            modo = mca["wlanOpmode"]?.let {
                // sta* → "station", ap* → "ap"; cualquier otro valor queda tal cual.
                when {
                    it.startsWith("sta") -> "station"
                    it.startsWith("ap") -> "ap"
                    else -> it
                }
            } ?: cfg["radio.1.mode"],
            ssid = cfg["wireless.1.ssid"],
            antennaGain = cfg["radio.1.antenna.gain"]?.toIntOrNull(),
            netmode = cfg["netmode"],
            airOs = familia(fwSuelto),
            deFabrica = usuarioLibre,
        )
    }

    /**
     * Days appear only when nonzero, hours when days or hours are nonzero, and minutes always
     * appear. For example, 90061 s gives d=1, h=1, m=1, shown as "1d1h1m". 3700 s gives "1h1m",
     * and 59 s gives "0m".
     */
    private fun fmtSeg(s: Long): String {
        val d = s / 86400; val r = s % 86400
        val h = r / 3600; val m = (r % 3600) / 60
        return buildString { if (d > 0) append("${d}d"); if (d > 0 || h > 0) append("${h}h"); append("${m}m") }
    }

    /**
     * info is unused; each call runs a fresh mca-status and, through enlaceDe, also updates vivo.
     */
    override suspend fun enlace(info: CpeInfo): Enlace {
        val mca = parseMca(ssh.exec("mca-status"))
        return enlaceDe(mca)
    }

    /**
     * The link counts as connected only when wlanConnections parses to a number above 0; a missing
     * or non-numeric value means "searching". vivo is updated before the result is built, so every
     * caller of this method refreshes the live state.
     */
    private fun enlaceDe(mca: Map<String, String>): Enlace {
        val conexiones = mca["wlanConnections"]?.toIntOrNull()
        val conectado = conexiones != null && conexiones > 0
        val estado = if (conectado) "connected" else "searching"
        val freqMhz = mca["freq"]?.toIntOrNull()
        vivo.value = Vivo(estado, freqMhz)

        // Signal, chain levels, CCQ, rates and distance are dropped when not connected, so stale
        // values never show.
        val senal = mca["signal"]?.toIntOrNull()?.takeIf { conectado }
        // Noise is kept only when negative; this guards snr from bogus readings.
        val ruido = mca["noise"]?.toIntOrNull()?.takeIf { it < 0 }
        return Enlace(
            status = estado,
            ssid = mca["essid"],
            bssid = mca["apMac"]?.takeIf { it != "00:00:00:00:00:00" },
            radioName = null,
            signal = senal,
            ch0 = mca["chain0Signal"]?.toIntOrNull()?.takeIf { conectado },
            ch1 = mca["chain1Signal"]?.toIntOrNull()?.takeIf { conectado },
            noiseFloor = ruido,
            snr = if (senal != null && ruido != null) senal - ruido else null,
            txCcq = mca["ccq"]?.toIntOrNull()?.let { if (it > 100) it / 10 else it }?.takeIf { conectado },
            rxCcq = null,
            txRate = mca["wlanTxRate"]?.takeIf { conectado }?.let { "$it Mbps" },
            rxRate = mca["wlanRxRate"]?.takeIf { conectado }?.let { "$it Mbps" },
            canal = mca["freq"]?.let { f -> "$f MHz${mca["chanbw"]?.let { " / $it MHz" } ?: ""}" },
            protocolo = if ((mca["wlanPolling"]?.toIntOrNull() ?: 0) > 0) "airMAX" else "802.11",
            distanciaM = mca["distance"]?.toIntOrNull()?.takeIf { conectado },
        )
    }

    // ── operación ────────────────────────────────────────────────────────────

    override suspend fun escanear(info: CpeInfo, onUpdate: (List<Red>) -> Unit): List<Red> {
        // dos barridos; de cada MAC se queda la toma con mejor señal.
        val best = LinkedHashMap<String, Red>()
        // Runs two sweeps 3 s apart. The best reading per MAC is kept across both, since one sweep
        // can miss or under-read networks.
        repeat(2) { barrida ->
            val out = ssh.exec("iwlist $WLAN scan 2>&1", timeoutMs = 40_000)
            val redes = parseIwlist(out)
            // Throws only on the first sweep, only when nothing parsed and the output shows the
            // command or interface is missing. An empty second sweep just keeps the earlier
            // results.
            if (redes.isEmpty() && barrida == 0 && ("not found" in out || "No such" in out)) {
                throw IllegalStateException("Esta antena no permite escanear por iwlist: ${out.take(80)}")
            }
            // A missing signal ranks as −200, so any measured reading replaces it; on a tie the
            // earlier entry stays.
            redes.forEach { r -> val previa = best[r.mac]; if (previa == null || (r.signal ?: -200) > (previa.signal ?: -200)) best[r.mac] = r }
            // onUpdate fires after each sweep with the merged list, so it is called twice.
            onUpdate(best.values.toList())
            if (barrida == 0) delay(3_000)
        }
        return best.values.toList()
    }

    /** Activa el modo prueba de airOS (300 s) y deja en segundo plano un reinicio que se
     *  dispara al terminar el plazo si /tmp/acme_pendiente sigue teniendo este token. */
    private suspend fun aplicarEnPrueba(token: String) {
        // Each part is joined with "; ", so the LANZADO echo runs whatever the earlier parts
        // returned. The check therefore shows that the line ran, not that softrestart succeeded.
        val pruebaCmd = buildString {
            append("echo 300 > /var/run/testmode; chmod 755 /var/run/testmode; ")
            append("echo $token > /tmp/acme_pendiente; ")
            // After REGRESO_SEG seconds this job reboots only if the token file still holds this
            // token. confirmar and regresar delete the file, and a newer change overwrites it, so
            // older timers do nothing.
            append(lanzar("regreso", "sleep $REGRESO_SEG; [ \"\$(cat /tmp/acme_pendiente 2>/dev/null)\" = \"$token\" ] && reboot"))
            append("; ")
            // se lanza en segundo plano para no bloquear el exec.
            append(lanzar("aplica", "/usr/etc/rc.d/rc.softrestart test"))
            append("; echo LANZADO")
        }
        val out = ssh.exec(pruebaCmd)
        check(out.contains("LANZADO")) { "La antena no aceptó el modo prueba: ${out.take(120)}" }
    }

    /**
     * This returns the old SSID plus a Pendiente. confirmar and regresar need that same object, so
     * they must be called after this method.
     */
    override suspend fun aplicarSsidConRegreso(info: CpeInfo, ssid: String, psk: String): CambioPendiente {
        val cfg = leerCfg()
        // Requires the station profile key. Without it, the method throws and points to the full
        // reconfigure.
        check(cfg.containsKey("wpasupplicant.profile.1.network.1.ssid")) { "La antena no tiene la configuración de ACME: usa \"Reconfigurar desde cero\"" }
        // The previous SSID; this is null when the key is absent.
        val anterior = cfg["wireless.1.ssid"]

        cfg["wireless.1.ssid"] = ssid
        cfg["wpasupplicant.profile.1.network.1.ssid"] = ssid
        cfg["wpasupplicant.profile.1.network.1.psk"] = psk
        // The BSSID and aaa PSK entries are changed only when they already exist; they are never
        // added here.
        if ("wpasupplicant.profile.1.network.1.bssid" in cfg) cfg["wpasupplicant.profile.1.network.1.bssid"] = ""
        if ("aaa.1.wpa.psk" in cfg) cfg["aaa.1.wpa.psk"] = psk
        // respaldo que usa regresar().
        ssh.exec("cp /tmp/system.cfg /tmp/system.cfg.acme_bak")
        escribirCfg(cfg)

        // An 8-character random token identifies this change to the background reboot job.
        val token = UUID.randomUUID().toString().take(8)
        aplicarEnPrueba(token)
        // Gives the background softrestart a 3 s start before callers begin polling.
        delay(3_000)
        return CambioPendiente(anterior, Pendiente(token = token))
    }

    /**
     * Reports three phases through onPaso in the order REGISTRO, IP, INTERNET, and stops at the
     * first phase that fails. timeoutSeg bounds only the first phase.
     */
    override suspend fun verificar(info: CpeInfo, ssidEsperado: String?, onPaso: (Paso) -> Unit, timeoutSeg: Int): Verificacion {
        val deadline = System.currentTimeMillis() + timeoutSeg * 1000L
        onPaso(Paso.REGISTRO)
        var enlace: Enlace? = null
        var mca: Map<String, String> = emptyMap()
        while (System.currentTimeMillis() < deadline) {
            // Exec failures while the link restarts become an empty map, which gives a null enlace
            // and the loop keeps polling every 2 s.
            mca = try { parseMca(ssh.exec("mca-status")) } catch (e: Throwable) { emptyMap() }
            enlace = if (mca.isNotEmpty()) enlaceDe(mca) else null
            if (enlace != null && enlace.conectado && (ssidEsperado == null || enlace.ssid == ssidEsperado)) break
            delay(2_000)
        }
        // Recomputed after the loop because the loop may have ended by timeout rather than by
        // break.
        val ok = enlace != null && enlace.conectado && (ssidEsperado == null || enlace.ssid == ssidEsperado)
        if (!ok) return Verificacion(registrada = false, ip = null, internet = null, enlace = enlace)

        onPaso(Paso.IP)
        var dhcp: Boolean? = null
        // en modo router se espera además a que la interfaz inalámbrica tenga IP (hasta 40 s).
        if (mca["netrole"] == "router") {
            dhcp = false
            val finIp = System.currentTimeMillis() + 40_000
            while (System.currentTimeMillis() < finIp) {
                val ip = try { parseMca(ssh.exec("mca-status"))["wlanIpAddress"] } catch (e: Throwable) { null }
                if (!ip.isNullOrBlank() && ip != "0.0.0.0") { dhcp = true; break }
                delay(2_000)
            }
            if (dhcp == false) return Verificacion(registrada = true, ip = false, internet = null, enlace = enlace)
        }

        onPaso(Paso.INTERNET)
        var inet = false
        // Makes up to three ping attempts of 3 packets each. Every failed attempt, the last
        // included, is followed by a 3 s wait. Success on the second attempt costs one wait.
        repeat(3) {
            if (!inet) { inet = ping("8.8.8.8", 3).let { it.recibidos > 0 }; if (!inet) delay(3_000) }
        }
        return Verificacion(registrada = true, ip = dhcp, internet = inet, enlace = enlace)
    }

    override suspend fun confirmar(c: CambioPendiente) {
        // Fails with ClassCastException if the change was not produced by this driver.
        val p = c.datos as Pendiente
        // Deleting the token file disarms the timed reboot, and deleting testmode leaves test
        // mode. The config is then copied to running.cfg and written to flash; GRABADO prints only
        // if cfgmtd succeeds.
        val out = ssh.exec(
            "rm -f /tmp/acme_pendiente /var/run/testmode; " +
            "cp /tmp/system.cfg /tmp/running.cfg; cfgmtd -w -p /etc/ >/dev/null 2>&1 && echo GRABADO"
        )
        check("GRABADO" in out) { "No se pudo grabar en flash: ${out.take(120)}" }
        // regresar reads this flag to decide whether flash must also be rewritten.
        p.confirmado = true
    }

    override suspend fun regresar(c: CambioPendiente) {
        val p = c.datos as Pendiente
        // After a confirm, the restored backup is also written to flash, so the old config
        // survives a reboot.
        val grabarSiYaConfirmo = if (p.confirmado) "cfgmtd -w -p /etc/ >/dev/null 2>&1; " else ""
        val cmd = buildString {
            append("rm -f /tmp/acme_pendiente; cp /tmp/system.cfg.acme_bak /tmp/system.cfg; ")
            append(grabarSiYaConfirmo)
            // Rollback runs under a 120 s test mode, which is removed only after the softrestart
            // has finished.
            append("echo 120 > /var/run/testmode; chmod 755 /var/run/testmode; ")
            // tras el softrestart espera a que termine antes de quitar el modo prueba.
            append(lanzar("regresa", "/usr/etc/rc.d/rc.softrestart test; $ESPERAR_SOFTRESTART; rm -f /var/run/testmode"))
            append("; echo OK")
        }
        // The output is not checked, so this method reports no failure to the caller.
        ssh.exec(cmd)
    }

    // ── reconfigurar desde cero (plantilla .cfg + datos propios del equipo) ──

    suspend fun reconfigurarDesdeCero(plantilla: String, hostname: String, ssid: String, psk: String) {
        // Unlike aplicarSsidConRegreso, this needs no existing profile keys and uses no token or
        // timed rollback.
        val equipo = leerCfg()
        val combinado = fusionarPlantilla(equipo, parseCfg(plantilla), hostname, ssid, psk)
        // respaldo de la config actual.
        ssh.exec("cp /tmp/system.cfg /tmp/system.cfg.acme_bak")
        escribirCfg(combinado)
        // graba en flash directamente, sin modo prueba.
        val out = ssh.exec("rm -f /var/run/testmode /tmp/acme_pendiente; cp /tmp/system.cfg /tmp/running.cfg; cfgmtd -w -p /etc/ >/dev/null 2>&1 && echo GRABADO")
        check("GRABADO" in out) { "No se pudo grabar en flash: ${out.take(120)}" }
        // reinicio para que tome la config nueva; un fallo de este exec se ignora.
        runCatching { ssh.exec(lanzar("reboot", "sleep 1; reboot") + "; echo REINICIANDO", timeoutMs = 5_000) }
    }

    override suspend fun ping(host: String, count: Int): Ping {
        // The host is shell-quoted. The timeout grows with the count, so 20 packets give 70,000
        // ms.
        val out = ssh.exec("ping -c $count -W 2 ${sh(host)} 2>&1", timeoutMs = count * 3L * 1000 + 10_000)
        return parsePing(out, count)
    }

    /**
     * Gathers the link state, chain imbalance, recent drop lines in the log, a gateway ping and an
     * internet ping. Log and gateway lookups that fail yield an empty list or null instead of
     * throwing.
     */
    override suspend fun salud(info: CpeInfo): Salud {
        val mca = parseMca(ssh.exec("mca-status"))
        val enlace = enlaceDe(mca)
        val ch0 = enlace.ch0; val ch1 = enlace.ch1
        // The chain imbalance is the absolute difference; for example, −58 and −63 give 5.
        val roce = if (ch0 != null && ch1 != null) kotlin.math.abs(ch0 - ch1) else null
        val caidas = runCatching {
            // Keeps at most the last 8 non-blank log lines that match disassociation, deauth or
            // link-down text.
            ssh.exec("grep -iE 'disassoc|deauth|lost connection|link down' /var/log/messages 2>/dev/null | tail -8").lines().map { it.trim() }.filter { it.isNotEmpty() }
        }.getOrDefault(emptyList())
        // The third field of the first default route is taken as the gateway; blank output gives
        // null.
        val gw = runCatching { ssh.exec("ip route 2>/dev/null | awk '/^default/{print \$3; exit}'").trim().takeIf { it.isNotEmpty() } }.getOrNull()
        // The gateway is pinged 20 times, and only if one was found.
        val gwPing = gw?.let { ping(it, 20) }
        val inet = ping("8.8.8.8", 10)
        return Salud(
            enlace = enlace,
            uptimeEnlace = mca["wlanUptime"]?.toLongOrNull()?.let(::fmtSeg),
            desbalanceDb = roce,
            caidasLog = caidas,
            linkDowns = null,
            gateway = gw,
            pingGateway = gwPing,
            pingInternet = inet,
        )
    }

    /**
     * Index keys are scanned in config order, and the first forward rule whose dport is 8888 wins.
     */
    override suspend fun router8888(info: CpeInfo): Router8888 {
        val cfg = leerCfg()
        // regla de reenvío existente cuyo puerto de destino es 8888
        val id = cfg.keys
            .mapNotNull { Regex("^iptables\\.sys\\.portfw\\.(\\d+)\\.dport$").find(it)?.groupValues?.get(1) }
            .firstOrNull { cfg["iptables.sys.portfw.$it.dport"] == "8888" }
        val regla = id?.let {
            val p = "iptables.sys.portfw.$it"
            Regla8888(
                it, cfg["$p.host"], cfg["$p.port"], cfg["$p.devname"], cfg["$p.comment"],
                cfg["$p.status"] != "enabled" || cfg["iptables.sys.portfw.status"] != "enabled"
            )
        }
        // Finds netconf.N.role=lan and returns netconf.N.devname; it falls back to eth0 when no
        // LAN role is found.
        val lanIface = cfg.entries
            .firstOrNull { Regex("netconf\\.\\d+\\.role").matches(it.key) && it.value == "lan" }
            ?.key?.substringBeforeLast(".role")?.let { cfg["$it.devname"] } ?: "eth0"
        // A failed ARP read yields an empty lease list.
        val arp = runCatching { ssh.exec("cat /proc/net/arp") }.getOrDefault("")
        // tabla ARP: IP, tipo HW, flags, MAC, máscara, interfaz; flags 0x2 = entrada completa
        val leases = arp.lines().drop(1).mapNotNull { linea ->
            val c = linea.trim().split(Regex("\\s+"))
            // Only rows on the LAN interface with at least six columns are kept; all-zero MACs are
            // skipped.
            if (c.size >= 6 && c[5] == lanIface && c[3] != "00:00:00:00:00:00") {
                Lease(c[0], c[3].uppercase(), null, c[2] == "0x2")
            } else {
                null
            }
        }
        val wanIface = cfg.entries
            .firstOrNull { Regex("netconf\\.\\d+\\.role").matches(it.key) && it.value == "wan" }
            ?.key?.substringBeforeLast(".role")?.let { cfg["$it.devname"] }
        // The active lease is set only when exactly one lease is active; zero or several give
        // null.
        return Router8888(regla, leases, leases.filter { it.activo }.singleOrNull(), wanIface)
    }

    override suspend fun apuntar8888(info: CpeInfo, estado: Router8888, ipRouter: String) {
        val cfg = leerCfg()
        // Collects the index of every portfw key, including keys that are not dport.
        val ids = cfg.keys.mapNotNull { Regex("^iptables\\.sys\\.portfw\\.(\\d+)\\.").find(it)?.groupValues?.get(1)?.toInt() }
        // reutiliza la regla existente o toma el siguiente índice libre
        val n = estado.regla?.id?.toIntOrNull() ?: (1 + (ids.maxOrNull() ?: 0))
        val p = "iptables.sys.portfw.$n"
        // Existing global status values are kept; only missing ones default to enabled.
        cfg["iptables.sys.status"] = cfg["iptables.sys.status"] ?: "enabled"
        cfg["iptables.status"] = cfg["iptables.status"] ?: "enabled"
        cfg["iptables.sys.portfw.status"] = "enabled"
        cfg["$p.status"] = "enabled"
        cfg["$p.comment"] = "modem 8888"
        // The rule is bound to the detected WAN device, or to the wireless interface when none was
        // found.
        cfg["$p.devname"] = estado.wanIface ?: WLAN
        cfg["$p.proto"] = "TCP"
        cfg["$p.src"] = "0.0.0.0/0"
        cfg["$p.dst"] = "0.0.0.0/0"
        cfg["$p.dport"] = "8888"
        cfg["$p.host"] = ipRouter
        cfg["$p.port"] = "8888"
        escribirCfg(cfg)
        // aplica con softrestart en modo prueba, espera a que termine y graba en flash
        val out = ssh.exec(
            "echo 120 > /var/run/testmode; chmod 755 /var/run/testmode; /usr/etc/rc.d/rc.softrestart test >/dev/null 2>&1; " +
                "$ESPERAR_SOFTRESTART; rm -f /var/run/testmode; cfgmtd -w -p /etc/ >/dev/null 2>&1 && echo GRABADO",
            timeoutMs = 150_000
        )
        check("GRABADO" in out) { "No se pudo grabar la regla: ${out.take(120)}" }
    }

    companion object {
    /** Segundos del modo prueba antes del regreso automático. */
    const val REGRESO_SEG = 300
    /**
     * The wireless interface scanned by iwlist and reported as the WLAN id and name.
     */
    const val WLAN = "ath0"

    /** Espera (hasta 120 s) a que rc.softrestart termine, mientras exista /tmp/.rc_is_running. */
    private const val ESPERAR_SOFTRESTART =
        "sleep 1; n=0; while [ -f /tmp/.rc_is_running ] && [ \$n -lt 120 ]; do sleep 1; n=\$((n+1)); done"

    /** Prefijos de las claves que manda la plantilla: se quitan de la config del equipo. */
    private val REEMPLAZA = Regex(
        """^(netmode|bridge|netconf|dhcpc|dhcpd|dhcp6c|dhcp6d|iptables|ebtables|wireless|wpasupplicant|aaa|users|""" +
            """resolv|route|route6|sshd|httpd|telnetd|unms|ntpclient|gui|discovery|dnsmasq|vlan|snmp|syslog|update|""" +
            """upnpd|pwdog|dyndns|igmpproxy|tshaper|ip6tables|pppoe-relay|mac-telnetd|""" +
            """system\.timezone|system\.button|system\.external|system\.date)(\.|$)"""
    )

    /** Claves propias de cada equipo que nunca se toman de la plantilla. */
    private val DEL_EQUIPO = Regex(
        """^(radio\.1\.(antenna\.|subsystemid|txpower)|provisioning\.|ppp\.|board\.|""" +
            """system\.cfg\.version|system\.eirp|radio\.countrylicense)"""
    )

    // ── Helpers puros ────────────────────────────────────────────────────────

    /** Familia según el prefijo de la versión de firmware: XW/XM/TI/SW → 6,
     *  WA/XC/2WA/2XC → 8; null si no se reconoce. */
    fun familia(version: String?): Int? {
        // A blank or null version returns null. "2WA" and "2XC" are checked separately because
        // they do not start with WA or XC.
        val v = version?.trim()?.uppercase() ?: return null
        return when {
            v.startsWith("XW") || v.startsWith("XM") || v.startsWith("TI") || v.startsWith("SW") -> 6
            v.startsWith("WA") || v.startsWith("XC") || v.startsWith("2WA") || v.startsWith("2XC") -> 8
            else -> null
        }
    }

    /** system.cfg: "clave=valor" por línea; se saltan líneas vacías y comentarios (#). */
    fun parseCfg(texto: String): LinkedHashMap<String, String> {
        // Lines are split at the first '=', so values may contain '='. A duplicate key keeps its
        // last value, and lines with no '=' or starting with '=' are dropped.
        val m = LinkedHashMap<String, String>()
        for (linea in texto.lineSequence()) {
            // Strips the CR from CRLF output so values do not end in '\r'.
            val l = linea.trimEnd('\r')
            if (l.isEmpty() || l.startsWith("#")) continue
            val i = l.indexOf('=')
            if (i > 0) m[l.substring(0, i)] = l.substring(i + 1)
        }
        return m
    }

    /**
     * Every entry ends with a newline, and an empty map gives an empty string.
     */
    fun cfgTexto(m: Map<String, String>) = m.entries.sortedBy { it.key }.joinToString("") { "${it.key}=${it.value}\n" }

    /** mca-status → mapa clave=valor. La primera línea puede traer varios campos separados
     *  por comas (deviceName=...,deviceId=...,...). */
    fun parseMca(texto: String): Map<String, String> {
        val out = HashMap<String, String>()
        for ((i, raw) in texto.lineSequence().withIndex()) {
            val l = raw.trim()
            if (l.isEmpty()) continue
            // Only a first line starting with deviceName= is split on the five known fields. The
            // lookahead cuts a value only at a comma followed by a known field name, so
            // "deviceName=a,b,deviceId=X" keeps "a,b" as deviceName.
            if (i == 0 && l.startsWith("deviceName=")) {
                val campos = listOf("deviceName", "deviceId", "firmwareVersion", "platform", "deviceIp")
                val patron = Regex("(${campos.joinToString("|")})=(.*?)(?=,(?:${campos.joinToString("|")})=|\$)")
                for (m in patron.findAll(l)) out[m.groupValues[1]] = m.groupValues[2]
            } else {
                val eq = l.indexOf('=')
                // Other lines split at the first '='; a later duplicate key overwrites an earlier
                // one.
                if (eq > 0) out[l.substring(0, eq)] = l.substring(eq + 1)
            }
        }
        return out
    }

    /** `iwlist <iface> scan` → redes, una por MAC. */
    fun parseIwlist(texto: String): List<Red> {
        // Builds one record per "Cell N - Address" header, filling fields from the following lines
        // until the next header or the end of the text.
        val redes = ArrayList<Red>()
        var mac: String? = null; var essid: String? = null; var freq: Int? = null
        var modo: String? = null; var sena: Int? = null; var ruido: Int? = null
        fun cerrar() {
            mac?.let {
                // Joins frequency and mode with '/', for example "5180/11nahd"; null when both are
                // missing.
                val modoTxt = listOfNotNull(freq?.toString(), modo).joinToString("/").takeIf { s -> s.isNotEmpty() }
                redes += Red(it, essid, modoTxt, sena, ruido,
                    if (sena != null && ruido != null) sena!! - ruido!! else null, null, null, freq)
            }
        }
        for (raw in texto.lineSequence()) {
            val l = raw.trim()
            val celda = Regex("Cell \\d+ - Address: ([0-9A-Fa-f:]{17})").find(l)
            if (celda != null) {
                // Closes the previous cell before resetting every field, so values never leak
                // between cells.
                cerrar(); mac = celda.groupValues[1].uppercase(); essid = null; freq = null; sena = null; ruido = null; modo = null
                continue
            }
            Regex("^ESSID:\"(.*)\"$").find(l)?.let { essid = it.groupValues[1] }
            // Converts GHz to MHz; for example, 5.18 gives 5180.
            Regex("Frequency:([0-9.]+) GHz").find(l)?.let { freq = (it.groupValues[1].toDouble() * 1000).toInt() }
            Regex("Signal level=(-?\\d+) dBm").find(l)?.let { sena = it.groupValues[1].toInt() }
            Regex("Noise level=(-?\\d+) dBm").find(l)?.let { ruido = it.groupValues[1].toInt() }
            Regex("Extra:ieee_mode=(\\S+)").find(l)?.let { modo = it.groupValues[1] }
        }
        // Emits the last cell, which has no header after it.
        cerrar()
        // una entrada por MAC: la de señal más alta.
        return redes.groupBy { it.mac }.values.map { grupo -> grupo.maxByOrNull { it.signal ?: -200 }!! }
    }

    fun parsePing(texto: String, count: Int): Ping {
        val tx = Regex("(\\d+) packets transmitted, (\\d+) (?:packets )?received").find(texto)
        // With no summary line, sent defaults to count and received to 0.
        val enviados = tx?.groupValues?.get(1)?.toIntOrNull() ?: count
        val recibidos = tx?.groupValues?.get(2)?.toIntOrNull() ?: 0
        // promedio y máximo truncados a entero.
        val rtt = Regex("min/avg/max = ([0-9.]+)/([0-9.]+)/([0-9.]+)").find(texto)
        // Average and maximum are truncated, so 12.9 ms becomes 12.
        return Ping(enviados, recibidos,
            rtt?.groupValues?.get(2)?.toDouble()?.toInt(),
            rtt?.groupValues?.get(3)?.toDouble()?.toInt())
    }

    /** Combina la config del equipo con la plantilla: del equipo se quitan las claves de
     *  REEMPLAZA, de la plantilla las de DEL_EQUIPO; luego se fijan hostname, SSID y clave. */
    fun fusionarPlantilla(
        equipo: Map<String, String>, plantilla: Map<String, String>,
        hostname: String, ssid: String, psk: String
    ): LinkedHashMap<String, String> {
        // The device's kept keys go in first and the template then overwrites them. A key like
        // radio.1.txpower keeps the device value because the template copy is filtered out.
        val out = LinkedHashMap<String, String>()
        // REEMPLAZA matches whole dot-separated prefixes, so "wireless.1.ssid" is dropped but a
        // key only starting with "wirelessx" is kept.
        for ((k, v) in equipo) if (!REEMPLAZA.containsMatchIn(k)) out[k] = v
        for ((k, v) in plantilla) if (!DEL_EQUIPO.containsMatchIn(k)) out[k] = v
        out["resolv.host.1.name"] = hostname
        out["resolv.host.1.status"] = "enabled"
        out["wireless.1.ssid"] = ssid
        out["wpasupplicant.profile.1.network.1.ssid"] = ssid
        out["wpasupplicant.profile.1.network.1.psk"] = psk
        if ("wpasupplicant.profile.1.network.1.bssid" in out) out["wpasupplicant.profile.1.network.1.bssid"] = ""
        // Unlike the SSID-change path, the aaa PSK is set even when the key was not present.
        out["aaa.1.wpa.psk"] = psk
        return out
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Lanza `cmd` con /bin/sh en segundo plano mediante start-stop-daemon, con pidfile en /tmp. */
    private fun lanzar(etiqueta: String, cmd: String): String {
        // A random suffix keeps each pidfile name distinct between launches with the same label.
        val pre = UUID.randomUUID().toString()
        val pid = "/tmp/acme_${etiqueta}_${pre.take(6)}.pid"
        // -b detaches and -m writes the pidfile. The command is single-quoted by sh, which turns
        // each ' into '\'' , so it's becomes 'it'\''s'.
        return "start-stop-daemon -S -b -m -p $pid -x /bin/sh -- -c ${sh(cmd)}"
    }

    /** Entrecomilla para sh, escapando las comillas simples del contenido. */
    private fun sh(v: String) = "'" + v.replace("'", "'\\''") + "'"
    }

    // ── datos del cambio pendiente ───────────────────────────────────────────

    private class Pendiente(val token: String) { var confirmado = false }
}
