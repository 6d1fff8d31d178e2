package com.vellanix.apptecs.data.diag

import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.main.tabs.DiagStage
import com.vellanix.apptecs.ui.main.tabs.DiagUiState

/**
 * ¿El WiFi del teléfono es el tope de la medición? Aplica solo con enlace WiFi,
 * plan y velocidad medida conocidos: el plan supera el 65% del link speed del
 * WiFi y el download medido llega al menos al 40% de ese link. En ese caso la
 * "velocidad baja" es el WiFi, no la línea. Prueba por cable no usa WiFi → no aplica.
 */
fun wifiNoAlcanzaParaElPlan(s: DiagUiState): Boolean {
    val lan = s.localLink as? LocalLinkInfo.Wifi ?: return false
    val link = lan.linkSpeedMbps ?: return false
    val plan = s.cliente?.bajada_mbps?.takeIf { it > 0 } ?: return false
    val down = s.speedtest?.downloadMbps?.takeIf { it > 0 } ?: return false
    // The zero-link guard matters because with a link of 0 both thresholds become 0, and any
    // positive plan and download would wrongly return true. An omitted speedtest never blames the
    // WiFi.
    if (s.speedtestOmitido || link <= 0) return false
    // 0.65: el plan está por encima del caudal útil que el link WiFi puede dar.
    val wifiNoCubreElPlan = plan > link * 0.65
    // 0.4: el download medido ya usa buena parte del link, o sea el radio está
    // rindiendo y el tope es el propio WiFi.
    val smRindeBajo = down >= link * 0.4
    // Example: link 300 Mbps, plan 300 > 195 and down 150 >= 120 gives true. With plan 150 (not >
    // 195) it gives false.
    return wifiNoCubreElPlan && smRindeBajo
}

/**
 * La medición supera con holgura (>1.5×) el plan del cliente detectado: la prueba
 * no está corriendo sobre la línea de ese cliente.
 */
fun noEsLineaDelCliente(s: DiagUiState): Boolean {
    if (!s.clientePorTrabajo || s.speedtestOmitido) return false
    val plan = s.cliente?.bajada_mbps ?: 0
    val down = s.speedtest?.downloadMbps ?: 0.0
    // Example: plan 100, download 160 > 150 gives true, so the measurement is not treated as this
    // client's line. A download of 140 gives false.
    return plan > 0 && down > 0.0 && down > plan * 1.5
}

/**
 * Veredicto: traduce capas a un diagnóstico humano con un fix sugerido.
 * Jerarquía: físico → DHCP/sesión → gateway local → Internet → QoE (tránsito,
 * bufferbloat, DNS, MTU, WiFi, speedtest). Cada nivel solo se evalúa si los anteriores están bien.
 */
fun computarVeredicto(s: DiagUiState): Veredicto {
    // Snapshot único de la configuración para todo el cómputo.
    val cfg = DiagConfigStore.current
    val gw = s.pingGateway
    val cpe = s.pings.values.toList()

    val anyCpeUp   = cpe.any { it.received > 0 }
    // An empty ping map gives false here, so "Sin Internet" needs at least one probed host that
    // received nothing.
    val allCpeDown = cpe.isNotEmpty() && cpe.all { it.received == 0 }

    // A missing MTU result counts as Int.MAX_VALUE, so it never reports a low MTU.
    val mtuChiquito = (s.mtu?.mtu ?: Int.MAX_VALUE) < cfg.mtuVeredictoBajo
    val dnsLocalMal = s.dnsLocal?.ok == false
    val dnsCfOk     = s.dnsCloudflare?.ok == true

    // Capa 2 (Tier 2 backend): señal óptica/RF fuera de rango o sin sesión
    // DHCP explican por sí solas la falla y son el verdadero culpable.
    val t2 = s.tier2
    // A missing reading counts as not bad, so Tier 2 data only matters when present.
    val opticMal = t2?.fibra?.rx_onu_dbm?.let { it < cfg.rxOnuVeredictoMaloDbm } == true
    val rfMal = t2?.rf?.signal_dbm?.let { it < cfg.rfVeredictoMaloDbm } == true
    val sinDhcp = t2?.red?.sesion_activa == false

    val cli = s.cliente
    val planBajada = cli?.bajada_mbps ?: 0
    val stDown = s.speedtest?.downloadMbps ?: 0.0
    // A result more than 1.5× the plan is excluded, so a test on another line never reports "below
    // plan".
    val measureCaido = !s.speedtestOmitido && !noEsLineaDelCliente(s) &&
        planBajada > 0 && stDown > 0 &&
        stDown < planBajada * cfg.velocidadBajaFraccionContratado
    // Throughput "inestable" = variación alta entre las muestras del download.
    // Distingue un cap estable por debajo del plan (CV bajo) de la competencia
    // de dispositivos en la red (CV alto: el valor sube y baja con cada muestra).
    val measureInestable = !s.speedtestOmitido &&
        (s.speedtest?.downloadCv ?: 0.0) > cfg.downloadCvInestable
    // Conteo de hosts vivos en la LAN descontando el gateway y el propio
    // teléfono: cuántos OTROS dispositivos compiten por ancho de banda.
    val otrosDevices = (s.lanScan?.activeIps?.size ?: 0).let { (it - 2).coerceAtLeast(0) }

    // Only a measured gateway with zero replies counts as a failure. An unmeasured gateway does
    // not block later checks.
    val pingFallo = gw != null && gw.received == 0

    // Tránsito. Si el gateway LOCAL responde limpio (o no se midió) y algún
    // destino público tiene pérdida alta, el problema es de la red/tránsito del
    // ISP y NO del dispositivo del cliente.
    val lossGw = gw == null || (gw.received > 0 && gw.lossPct < cfg.gatewayLimpioLossPctMax)
    // Indicador ICMP (peor host público vivo con loss ≥ umbral)
    val lossIcmp = s.pings.filterKeys { it in cfg.publicDnsHosts }
        .values.filter { it.received > 0 && it.lossPct >= cfg.transitoIcmpLossPctMin }
        .maxByOrNull { it.lossPct }
    // Indicador TCP (peor target vivo con loss ≥ umbral); tiene prioridad sobre ICMP.
    val lossApp = s.appReach.values
        .filter { it.received > 0 && it.lossPct >= cfg.transitoAppsLossPctMin }
        .maxByOrNull { it.lossPct }
    // TCP loss wins even when an ICMP host shows a higher percentage. Each side only counts hosts
    // that received at least one reply, so a fully dead host is not transit loss.
    val lossDeTransito = lossApp ?: lossIcmp

    // Bufferbloat malo: la latencia bajo carga salta a niveles inusables
    // (grado D/F). Velocidad ALTA pero apps interactivas (WA, llamadas, juegos)
    // se sienten lentas. Sugiere revisar el shaping/cola de subida del servicio.
    val bb = s.bufferbloat
    // A missing result or any other grade is not treated as bad bufferbloat.
    val bufferbloatMalo = bb?.grade == "D" || bb?.grade == "F"

    // Aviso que se agrega a los mensajes de conectividad cuando no hay ping ICMP.
    val pingAv = if (s.pingDisponible) "" else " Este teléfono no permite ping ICMP; medición por TCP."

    // Se devuelve el primer problema encontrado en el orden de la jerarquía.
    return when {
        // The first true branch wins. Moving a branch changes which problem is reported when
        // several hold at once.
        rfMal || opticMal -> Veredicto(
            StatusTone.BAD, "Falla en planta externa",
            "La señal del cliente está fuera de rango. Revisa fibra/conectores o el AP/sectorial. No es un problema de la red local."
        )
        sinDhcp -> Veredicto(
            StatusTone.BAD, "Sin lease DHCP",
            "El CPE no tiene sesión activa con la OLT/RADIUS. El servicio puede estar suspendido o el modem caído."
        )
        pingFallo -> Veredicto(
            StatusTone.BAD, "Sin conectividad al gateway local",
            "No alcanza al CPE. Revisa el cable LAN, el WiFi del cliente, o si el modem está prendido." + pingAv
        )
        allCpeDown -> Veredicto(
            StatusTone.BAD, "Sin Internet",
            "Pasa el gateway local pero no sale a Internet. Falla upstream del ISP o ruteo del CPE." + pingAv
        )
        lossGw && lossDeTransito != null -> {
            val lossPct = lossDeTransito!!.lossPct
            Veredicto(
                StatusTone.BAD,
                "Pérdida en tránsito hacia ${lossDeTransito.host}",
                "Hay ${lossPct}% de pérdida de paquetes hacia ${lossDeTransito.host}, pero el acceso local (gateway/WiFi/fibra) está limpio. Es problema de RED/TRÁNSITO de VELLANIX hacia ese destino — NO del dispositivo del cliente. Escala a NOC con el traceroute adjunto."
            )
        }
        bufferbloatMalo -> Veredicto(
            StatusTone.WARN, "Bufferbloat (latencia bajo carga)",
            "La latencia salta a ${bb?.loadedMs?.let { "%.0f ms".format(it) } ?: "—"} bajo carga (grado ${bb?.grade}). Apps interactivas (WhatsApp, llamadas, juegos) se sienten lentas AUNQUE la velocidad sea alta. Revisar el shaping/cola de subida del servicio."
        )
        dnsLocalMal && dnsCfOk -> Veredicto(
            StatusTone.WARN, "DNS local con problema",
            "El resolver del cliente no responde, pero Cloudflare sí. Puede causar lentitud al cargar sitios."
        )
        mtuChiquito -> Veredicto(
            StatusTone.WARN, "MTU bajo",
            "Hay fragmentación en la ruta (probable L2TP/PPPoE). Algunas apps pueden colgarse al subir archivos grandes."
        )
        // Weak WiFi is only reported when at least one public host answers, so it never masks an
        // outage.
        anyCpeUp && (s.localLink as? LocalLinkInfo.Wifi)?.let { it.rssiBars <= cfg.wifiPobreBarrasMax } == true -> Veredicto(
            StatusTone.WARN, "WiFi local pobre",
            "Hay Internet pero la señal WiFi del cliente está débil. Posible causa de quejas de lentitud."
        )
        // Velocidad baja, pero el WiFi del teléfono no cubre el plan: el cuello
        // es el teléfono, NO la línea. Va antes de los diagnósticos de velocidad.
        measureCaido && wifiNoAlcanzaParaElPlan(s) -> {
            val dn = stDown
            Veredicto(
                StatusTone.WARN, "WiFi del teléfono limita la medición",
                "El WiFi del teléfono no alcanza para medir el plan de $planBajada Mbps (midió ${"%.0f".format(dn)}). Mide por cable o más cerca del módem."
            )
        }
        // Velocidad por debajo del plan PERO con varios dispositivos activos en la
        // LAN y throughput INESTABLE entre muestras (CV alto) → competencia de
        // dispositivos. Se detecta antes que el "velocidad baja" genérico para
        // que el supervisor dé el consejo correcto.
        //
        // Si el CV es bajo (medición estable) no se asume competencia de
        // dispositivos; cae al siguiente bloque.
        //
        // Para que el WARN dispare hacen falta ≥ 2 OTROS dispositivos.
        measureCaido && measureInestable && otrosDevices >= 2 -> {
            val dn = stDown
            Veredicto(
                StatusTone.WARN, "Posible competencia por ancho de banda",
                "La velocidad medida (${"%.0f".format(dn)} de ${planBajada} Mbps) es baja y varía mucho entre mediciones. Hay $otrosDevices dispositivos en la red. Pídele al cliente apagar dispositivos y vuelve a correr la prueba."
            )
        }
        // Velocidad contratada no alcanzada
        measureCaido -> {
            val dn = stDown
            Veredicto(
                StatusTone.BAD, "Velocidad por debajo del paquete",
                "El cliente está midiendo ${"%.0f".format(dn)} Mbps de un plan de $planBajada Mbps. Revisa CPE, cableado o ruteo upstream."
            )
        }
        // This only fires once the run is DONE and not running, so it does not appear while the
        // speedtest is still in progress.
        !s.speedtestOmitido && s.stage == DiagStage.DONE && !s.running &&
            (s.speedtest == null || s.speedtest.downloadMbps <= 0.0) -> Veredicto(
            StatusTone.WARN, "Velocidad sin medir",
            "Lo demás salió bien, pero la prueba de velocidad no terminó. Repite la prueba."
        )
        else -> Veredicto(
            StatusTone.OK, "Servicio operativo",
            "Todas las capas medidas están dentro de rango. Si el cliente reporta problema, probablemente es de su dispositivo o de un sitio externo."
        )
    }
}
