package com.vellanix.apptecs.data.antena

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs

/**
 * Driver MikroTik encima de [RouterOsClient].
 * Lectura con /print; los cambios de configuración se hacen con un
 * script en la antena que programa el regreso automático.
 *
 * RouterOS es estricto con la capitalización de acciones
 * (":log warning", nunca ":log WARNING").
 */
class MikrotikCpe(private val api: RouterOsClient) : AntenaCpe {

    override val marca = MarcaCpe.MIKROTIK
    /**
     * Matches REGRESO_SEG, the delay written into the revert script.
     */
    override val regresoSeg = 240
    override val escaneoSeg = 60

    override val vivo = MutableStateFlow<Vivo?>(null)

    override fun close() = api.close()

    override suspend fun info(): CpeInfo {
        // Unlike the routerboard and identity reads, a failure here or on the wireless read
        // propagates.
        val recurso = api.print("/system/resource").firstOrNull() ?: emptyMap()
        // Opcional: si no se puede leer, se sigue con un mapa vacío.
        val placa = runCatching { api.print("/system/routerboard").firstOrNull() }.getOrNull() ?: emptyMap()
        // Nombre del sistema (identidad).
        val nombre = runCatching { api.print("/system/identity").firstOrNull()?.get("name") }.getOrNull()
        // Only the first wireless interface is used.
        val wlan = api.print("/interface/wireless").firstOrNull()
            ?: error("El equipo no tiene interfaz wireless")
        return CpeInfo(
            marca = MarcaCpe.MIKROTIK,
            modelo = recurso["board-name"],
            board = placa["model"],
            serial = placa["serial-number"],
            version = recurso["version"],
            identity = nombre,
            uptime = recurso["uptime"],
            wlanId = wlan[".id"] ?: wlan["name"] ?: "wlan1",
            wlanName = wlan["name"] ?: "wlan1",
            mac = wlan["mac-address"],
            modo = wlan["mode"],
            ssid = wlan["ssid"],
            antennaGain = int_(wlan["antenna-gain"]),
            deshabilitada = wlan["disabled"] == "true",
            frequencyMode = wlan["frequency-mode"],
            scanList = wlan["scan-list"],
            securityProfile = wlan["security-profile"],
            nv2Security = wlan["nv2-security"] == "enabled"
        )
    }

    override suspend fun enlace(info: CpeInfo): Enlace = enlace(info.wlanName)

    suspend fun enlace(wlan: String): Enlace {
        // "=once=" returns a single sample instead of a continuous stream.
        val m = api.command(
            "/interface/wireless/monitor",
            arrayOf("=numbers=$wlan", "=once=")
        ).rows.firstOrNull() ?: emptyMap()
        // Each link read also updates vivo, including every poll made during verificar.
        vivo.value = Vivo(
            status = m["status"],
            // De "channel" (p. ej. "2412/20/23") se toma solo la
            // frecuencia; si no sirve, se usa "frequency".
            freqMhz = m["channel"]?.substringBefore('/')?.toIntOrNull()
                ?: m["frequency"]?.toIntOrNull()
        )
        return Enlace(
            status = m["status"],
            ssid = m["ssid"],
            bssid = m["bssid"],
            radioName = m["radio-name"],
            signal = int_(m["signal-strength"]),
            ch0 = int_(m["signal-strength-ch0"]),
            ch1 = int_(m["signal-strength-ch1"]),
            noiseFloor = int_(m["noise-floor"]),
            snr = int_(m["signal-to-noise"]),
            txCcq = int_(m["tx-ccq"]),
            rxCcq = int_(m["rx-ccq"]),
            txRate = m["tx-rate"],
            rxRate = m["rx-rate"],
            canal = m["channel"],
            protocolo = m["wireless-protocol"]
        )
    }

    override suspend fun escanear(info: CpeInfo, onUpdate: (List<Red>) -> Unit): List<Red> =
        escanear(info.wlanName, escaneoSeg, onUpdate)

    suspend fun escanear(wlan: String, segundos: Int, onUpdate: (List<Red>) -> Unit): List<Red> {
        val mapa = LinkedHashMap<String, Red>()
        // Cada fila (clave = MAC) la arma EscanearOnRow con los campos del /scan.
        val onRow = EscanearOnRow(mapa, onUpdate, this)
        // The timeout is in milliseconds with 40 s of margin; 60 s of scanning gives 100 000 ms.
        val timeout = (segundos + 40) * 1000
        return try {
            // Primero una sola pasada (=rounds=1).
            api.command(
                "/interface/wireless/scan",
                arrayOf("=number=$wlan", "=rounds=1"),
                timeout, onRow
            )
            mapa.values.toList()
        } catch (e: RosTrapException) {
            // Partial results or a "not running" trap count as a finished scan. Only an empty
            // first pass with another error retries with =duration=.
            if (mapa.isNotEmpty()) return mapa.values.toList() // ya hubo resultados
            if (e.message?.contains("not running") == true) return mapa.values.toList()
            // Si falló, reintentar con una duración fija.
            try {
                api.command(
                    "/interface/wireless/scan",
                    arrayOf("=number=$wlan", "=duration=$segundos"),
                    timeout, onRow
                )
            } catch (e2: RosTrapException) {
                // The second error is rethrown only when nothing at all was collected and the
                // interface was running.
                if (mapa.isEmpty() && e2.message?.contains("not running") != true) throw e2
            }
            mapa.values.toList()
        }
    }

    // ── Cambio de SSID con regreso automático ─────────────────────────

    override suspend fun aplicarSsidConRegreso(info: CpeInfo, ssid: String, psk: String): CambioPendiente {
        val respaldo = respaldo(info)
        // The revert job is scheduled before the change is applied, so if the new SSID or key
        // drops the link to the app, the antenna still restores the old settings by itself after
        // REGRESO_SEG seconds.
        val job = programarRegreso(respaldo, incluirPsk = true, incluirScan = false)
        return try {
            aplicarSsid(respaldo, ssid, psk, nv2 = info.nv2Security)
            CambioPendiente(
                ssidAntes = respaldo.ssid,
                datos = Pendiente(respaldo, job, incluirPsk = true, incluirScan = false)
            )
        } catch (e: RosTrapException) {
            // If applying fails, the old settings are restored right away and the scheduled job is
            // removed only when that restore succeeds. Errors from the immediate revert are swallowed
            // so the original trap is the one rethrown.
            if (runCatching { regresarYa(respaldo, true, false) }.isSuccess) cancelarRegreso(job)
            throw e
        }
    }

    suspend fun aplicarScanListConRegreso(info: CpeInfo): CambioPendiente {
        val respaldo = respaldo(info)
        val job = programarRegreso(respaldo, incluirPsk = false, incluirScan = true)
        aplicarScanList(respaldo)
        return CambioPendiente(
            ssidAntes = respaldo.ssid,
            datos = Pendiente(respaldo, job, incluirPsk = false, incluirScan = true)
        )
    }

    override suspend fun confirmar(cambio: CambioPendiente) {
        // Only a CambioPendiente built by this class carries a Pendiente; any other value fails
        // this cast.
        val p = cambio.datos as Pendiente
        // Confirmar = quitar el job del regreso; un fallo del remove se ignora.
        runCatching { api.command("/system/script/job/remove", arrayOf("=numbers=${p.job}")) }
        // Comprobar que el job ya no está.
        val aun = api.print("/system/script/job")
        // The remove above may fail silently, so the job list is read again. A job still present
        // means the antenna will revert on its own, and that is reported as an error.
        if (aun.any { it[".id"] == p.job }) {
            error("No se pudo cancelar el regreso automático; la antena volverá a la config anterior en unos minutos")
        }
    }

    override suspend fun regresar(cambio: CambioPendiente) {
        val p = cambio.datos as Pendiente
        regresarYa(p.respaldo, p.incluirPsk, p.incluirScan)
        cancelarRegreso(p.job)
    }

    /** Datos del radio para programar y revertir cambios. */
    data class Respaldo(
        val wlan: String,
        val ssid: String?,
        val frequencyMode: String?,
        val scanList: String?,
        val profile: String?,
        val wpaPsk: String?,
        val wpa2Psk: String?,
        val nv2Psk: String?
    )

    private class Pendiente(
        val respaldo: Respaldo,
        val job: String,
        val incluirPsk: Boolean,
        val incluirScan: Boolean
    )

    suspend fun respaldo(info: CpeInfo): Respaldo {
        /**
         * The query matches by name, and the proplist limits the reply to the fields kept in
         * Respaldo.
         */
        val wlan = api.print(
            "/interface/wireless",
            arrayOf("?name=${info.wlanName}",
                "=.proplist=ssid,frequency-mode,scan-list,security-profile,nv2-preshared-key")
        ).firstOrNull() ?: emptyMap()
        // Si el perfil no se puede leer, se sigue sin sus claves.
        val perfil = wlan["security-profile"] ?: info.securityProfile
        val seg = perfil?.let {
            runCatching {
                api.print(
                    "/interface/wireless/security-profiles",
                    arrayOf("?name=$it",
                        "=.proplist=wpa-pre-shared-key,wpa2-pre-shared-key")
                ).firstOrNull()
            }.getOrNull()
        } ?: emptyMap()
        return Respaldo(
            wlan = info.wlanName,
            ssid = wlan["ssid"] ?: info.ssid,
            frequencyMode = wlan["frequency-mode"] ?: info.frequencyMode,
            scanList = wlan["scan-list"] ?: info.scanList,
            profile = perfil,
            wpaPsk = seg["wpa-pre-shared-key"],
            wpa2Psk = seg["wpa2-pre-shared-key"],
            nv2Psk = wlan["nv2-preshared-key"]
        )
    }

    private fun scriptRegreso(r: Respaldo, incluirPsk: Boolean, incluirScan: Boolean): String {
        val busca = "[/interface wireless find name=\"${rsc(r.wlan)}\"]"
        val s = StringBuilder()
        if (incluirPsk) {
            if (r.profile != null && (r.wpaPsk != null || r.wpa2Psk != null)) {
                s.append("/interface wireless security-profiles set [find name=\"${rsc(r.profile)}\"]")
                r.wpaPsk?.let { s.append(" wpa-pre-shared-key=\"${rsc(it)}\"") }
                r.wpa2Psk?.let { s.append(" wpa2-pre-shared-key=\"${rsc(it)}\"") }
                s.append("; ")
            }
            if (r.nv2Psk != null) {
                s.append("/interface wireless set $busca nv2-preshared-key=\"${rsc(r.nv2Psk)}\"; ")
            }
        }
        if (incluirScan) {
            r.frequencyMode?.let { s.append("/interface wireless set $busca frequency-mode=$it; ") }
            r.scanList?.let { s.append("/interface wireless set $busca scan-list=\"${rsc(it)}\"; ") }
        }
        // The SSID is always restored, and it comes after the keys and scan settings.
        s.append("/interface wireless set $busca ssid=\"${rsc(r.ssid)}\"; ")
        // Deja constancia del regreso en el log de la antena.
        s.append(":log warning \"VELLANIX app: regreso automatico de configuracion wireless\"")
        return s.toString()
    }

    suspend fun programarRegreso(r: Respaldo, incluirPsk: Boolean, incluirScan: Boolean): String {
        // The whole revert runs as one /execute script that first waits REGRESO_SEG seconds. The
        // job id it returns is what confirmar and cancelarRegreso remove.
        val script = ":delay ${REGRESO_SEG}s; " + scriptRegreso(r, incluirPsk, incluirScan)
        val reply = api.command("/execute", arrayOf("=script=$script"))
        // The job id may come in the done reply or in the first data row. Without either, the
        // change cannot be cancelled later, so it fails before anything is applied.
        return reply.done["ret"]
            ?: reply.rows.firstOrNull()?.get("ret")
            ?: error("La antena no devolvió el id del regreso automático")
    }

    suspend fun cancelarRegreso(jobId: String) {
        // A failed remove is ignored here, unlike confirmar, which checks that the job is gone.
        runCatching { api.command("/system/script/job/remove", arrayOf("=numbers=$jobId")) }
    }

    suspend fun regresarYa(r: Respaldo, incluirPsk: Boolean, incluirScan: Boolean) {
        val sel = r.wlan
        if (incluirPsk && r.profile != null) {
            val w = mutableListOf("=numbers=${r.profile}")
            r.wpaPsk?.let { w += "=wpa-pre-shared-key=$it" }
            r.wpa2Psk?.let { w += "=wpa2-pre-shared-key=$it" }
            // w always holds "=numbers=", so a set is sent only when at least one key was backed
            // up.
            if (w.size > 1) api.command("/interface/wireless/security-profiles/set", w.toTypedArray())
        }
        // The SSID is always sent. nv2 and scan settings are added only for the kind of change
        // that was made.
        val anillo = mutableListOf("=numbers=$sel", "=ssid=${r.ssid ?: ""}")
        if (incluirPsk) r.nv2Psk?.let { anillo += "=nv2-preshared-key=$it" }
        if (incluirScan) {
            r.frequencyMode?.let { anillo += "=frequency-mode=$it" }
            r.scanList?.let { anillo += "=scan-list=$it" }
        }
        api.command("/interface/wireless/set", anillo.toTypedArray())
    }

    suspend fun aplicarSsid(r: Respaldo, ssid: String, psk: String, nv2: Boolean) {
        // The profile is rewritten when either stored key differs from the new one. Both keys are
        // then set to the same psk.
        if (r.profile != null && (r.wpaPsk != psk || r.wpa2Psk != psk)) {
            api.command(
                "/interface/wireless/security-profiles/set",
                arrayOf("=numbers=${r.profile}", "=wpa-pre-shared-key=$psk", "=wpa2-pre-shared-key=$psk")
            )
        }
        val w = mutableListOf("=numbers=${r.wlan}", "=ssid=$ssid")
        // The nv2 key is sent only when nv2 security is enabled and the key actually changes.
        if (nv2 && r.nv2Psk != psk) w += "=nv2-preshared-key=$psk"
        api.command("/interface/wireless/set", w.toTypedArray())
    }

    suspend fun aplicarScanList(r: Respaldo) {
        api.command(
            "/interface/wireless/set",
            arrayOf("=numbers=${r.wlan}", "=frequency-mode=superchannel", "=scan-list=5000-6000")
        )
    }

    // ── Verificación + salud ──────────────────────────────────────────

    override suspend fun verificar(info: CpeInfo, ssidEsperado: String?, onPaso: (Paso) -> Unit, timeoutSeg: Int): Verificacion =
        verificar(info.wlanName, ssidEsperado, onPaso, timeoutSeg)

    suspend fun verificar(
        wlan: String,
        ssidEsperado: String?,
        onPaso: (Paso) -> Unit,
        timeoutSeg: Int = 120
    ): Verificacion {
        val deadline = System.currentTimeMillis() + timeoutSeg * 1000L

        // 1) registro: conectado (y en el SSID esperado, si lo hay)
        onPaso(Paso.REGISTRO)
        var enlace: Enlace? = null
        while (System.currentTimeMillis() < deadline) {
            enlace = runCatching { enlace(wlan) }.getOrNull()
            if (enlace?.conectado == true && (ssidEsperado == null || enlace.ssid == ssidEsperado)) break
            delay(2000)
        }
        // The loop can also end by deadline, so the condition is checked again. A null enlace
        // means every read failed.
        if (enlace == null || !enlace.conectado || (ssidEsperado != null && enlace.ssid != ssidEsperado)) {
            return Verificacion(registrada = false, ip = null, internet = null, enlace = enlace)
        }

        // 2) IP — si el equipo usa DHCP client, esperar el bind.
        onPaso(Paso.IP)
        val clientesDhcp = runCatching { api.print("/ip/dhcp-client") }.getOrDefault(emptyList())
            .filter { it["interface"] == wlan }
        // null means not evaluated, and it still goes on to the internet check. Only false (DHCP
        // client present but not bound within 30 s) stops here.
        val ip: Boolean? = if (clientesDhcp.isEmpty()) {
            null // sin cliente DHCP en esta interfaz: no se evalúa
        } else {
            var bound = false
            val t = System.currentTimeMillis() + 30_000
            while (System.currentTimeMillis() < t) {
                val dh = runCatching { api.print("/ip/dhcp-client") }.getOrDefault(emptyList())
                if (dh.any { it["interface"] == wlan && it["status"] == "bound" }) {
                    bound = true; break
                }
                delay(2000)
            }
            bound
        }
        if (ip == false) {
            return Verificacion(registrada = true, ip = false, internet = null, enlace = enlace)
        }

        // 3) Internet: ping a 8.8.8.8.
        onPaso(Paso.INTERNET)
        val p = ping("8.8.8.8", 4)
        return Verificacion(registrada = true, ip = ip, internet = p.recibidos > 0, enlace = enlace)
    }

    override suspend fun ping(host: String, count: Int): Ping = ping(host, count, null)

    suspend fun ping(host: String, count: Int, size: Int?): Ping {
        val params = mutableListOf("=address=$host", "=count=$count")
        if (size != null) params += "=size=$size"
        val filas = runCatching {
            // The timeout is count + 10 seconds; 4 pings gives 14 000 ms.
            api.command("/ping", params.toTypedArray(), timeoutMs = (count + 10) * 1000).rows
        }.getOrDefault(emptyList())
        // La última fila trae el resumen; las previas son los ecos.
        val res = filas.lastOrNull() ?: emptyMap()
        // Without a summary, sent is the row count but never less than count. For example, 3 rows
        // with count 4 gives 4. A failed command gives sent = count and received = 0.
        val enviados = int_(res["sent"]) ?: filas.size.coerceAtLeast(count)
        val recibidos = int_(res["received"]) ?: filas.count { it["time"] != null }
        val tiempos = filas.mapNotNull { it["time"]?.let { t -> msDe(t) } }
        // Si el resumen no trae avg/max-rtt legibles, se usan los ecos.
        val prom = res["avg-rtt"]?.let { msDe(it) }
            ?: tiempos.takeIf { it.isNotEmpty() }?.average()?.toInt()
        val max = res["max-rtt"]?.let { msDe(it) } ?: tiempos.maxOrNull()
        return Ping(enviados, recibidos, prom, max)
    }

    /** "1ms250us" → 1, "4ms" → 4, "850us" → 0 (sub-milisegundo). */
    private fun msDe(v: String): Int? {
        Regex("^(\\d+)ms").find(v)?.let { return it.groupValues[1].toInt() }
        if (Regex("^(\\d+)us").find(v) != null) return 0
        // última oportunidad: tomar el segundo segmento de "NN.mmm"
        Regex("(\\d+)\\.(\\d{3})").find(v)?.let { return it.groupValues[2].toInt() }
        return null
    }

    override suspend fun salud(info: CpeInfo): Salud = salud(info.wlanName)

    suspend fun salud(wlan: String): Salud {
        val enlace = runCatching { enlace(wlan) }.getOrNull()
        val reg = runCatching { api.print("/interface/wireless/registration-table") }.getOrDefault(emptyList()).firstOrNull()
        // Absolute chain imbalance, for example ch0 -57 and ch1 -63 gives 6.
        val dif = if (enlace?.ch0 != null && enlace.ch1 != null) abs(enlace.ch0 - enlace.ch1) else null

        val caidas = runCatching { api.print("/log") }.getOrDefault(emptyList())
            .filter { (it["topics"] ?: "").contains("wireless") && (it["message"] ?: "").contains("disconnected") }
            .map { "${it["time"] ?: ""} ${it["message"] ?: ""}".trim() }
        val linkDowns = int_(runCatching { api.print("/interface", arrayOf("?name=$wlan")).firstOrNull() }.getOrNull()?.get("link-downs"))

        // Prefers a bound DHCP client on this interface and otherwise takes any bound client. No
        // bound client means no gateway and no gateway ping.
        val gateway = runCatching {
            val clientes = api.print("/ip/dhcp-client").filter { it["status"] == "bound" }
            (clientes.firstOrNull { it["interface"] == wlan } ?: clientes.firstOrNull())?.get("gateway")
        }.getOrNull()

        val pingGw = gateway?.let { ping(it, 20) }
        val pingExt = ping("8.8.8.8", 10)

        return Salud(
            enlace = enlace,
            uptimeEnlace = reg?.get("uptime"),
            desbalanceDb = dif,
            caidasLog = caidas.takeLast(8),
            linkDowns = linkDowns,
            gateway = gateway,
            pingGateway = pingGw,
            pingInternet = pingExt
        )
    }

    // ── Servidor 8888 hacia el router del cliente ─────────────────────

    override suspend fun router8888(info: CpeInfo): Router8888 {
        val nat = api.print("/ip/firewall/nat")
        // The rule tagged "modem 8888" wins. Otherwise any dstnat rule on port 8888 is used.
        val regla8888 = nat.firstOrNull { it["chain"] == "dstnat" && it["comment"] == "modem 8888" }
            ?: nat.firstOrNull { it["chain"] == "dstnat" && it["dst-port"] == "8888" }

        val leases = api.print("/ip/dhcp-server/lease")
            .mapNotNull { l ->
                val ip = l["address"] ?: return@mapNotNull null
                Lease(
                    ip = ip,
                    mac = l["mac-address"],
                    hostName = l["host-name"]?.trim(',', ' '),
                    activo = l["status"] == "bound"
                )
            }
        // El router del cliente: el lease ACTIVO con nombre que parezca
        // router; si hay uno solo activo, ese es.
        val activos = leases.filter { it.activo }
        // With several active leases and none that looks like a router, no guess is made (null).
        val sospechoso = activos.firstOrNull { it.pareceRouter } ?: activos.singleOrNull()

        // Interfaz WAN: la primera de un cliente DHCP que empiece por "wlan".
        val wan = runCatching {
            // The first DHCP client whose interface name starts with "wlan".
            api.print("/ip/dhcp-client").mapNotNull { it["interface"] }.firstOrNull { it.startsWith("wlan") }
        }.getOrNull()

        return Router8888(
            regla = regla8888?.let {
                Regla8888(it[".id"], it["to-addresses"], it["to-ports"], it["in-interface"], it["comment"], it["disabled"] == "true")
            },
            leases = leases,
            sugerido = sospechoso,
            wanIface = wan
        )
    }

    override suspend fun apuntar8888(info: CpeInfo, estado: Router8888, ipRouter: String) {
        val existente = estado.regla
        // Rewriting the comment makes the next lookup find this rule by comment, and the rule is
        // re-enabled.
        if (existente?.id != null) {
            api.command(
                "/ip/firewall/nat/set",
                arrayOf(
                    "=numbers=${existente.id}",
                    "=to-addresses=$ipRouter",
                    "=to-ports=8888",
                    "=comment=modem 8888",
                    "=disabled=no"
                )
            )
        } else {
            api.command(
                "/ip/firewall/nat/add",
                arrayOf(
                    "=chain=dstnat", "=action=dst-nat", "=protocol=tcp",
                    "=dst-port=8888",
                    "=in-interface=${estado.wanIface ?: info.wlanName}",
                    "=to-addresses=$ipRouter", "=to-ports=8888",
                    "=comment=modem 8888"
                )
            )
        }
    }

    companion object {
        // Segundos hasta que el script de la antena revierte el cambio.
        const val REGRESO_SEG = 240

        // Lista de escaneo para superchannel.
        const val SCAN_LIST = "5000-6000"

        const val VUELTA_SEG = 55

        /** "-57@6Mbps" / "50 dBi" → entero antes de '@' o del primer espacio. */
        fun int_(v: String?): Int? =
            v?.trim()?.substringBefore('@')?.substringBefore(' ')?.toIntOrNull()

        /** Escapa para ponerlo dentro de comillas en un script de RouterOS. */
        fun rsc(v: String?): String {
            // Backslashes are escaped first so the backslashes added for quotes and '$' are not
            // doubled. '$' is escaped so RouterOS does not expand it as a variable inside the
            // quoted string. Null becomes an empty string.
            return (v ?: "")
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("$", "\\$")
        }
    }
}
