package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.api.dto.DiagDetectResponse
import com.vellanix.apptecs.data.api.dto.DiagnosticoResponse
import com.vellanix.apptecs.data.diag.DnsResult
import com.vellanix.apptecs.data.diag.HttpResult
import com.vellanix.apptecs.data.diag.LanScanResult
import com.vellanix.apptecs.data.diag.LocalLinkInfo
import com.vellanix.apptecs.data.diag.MtuResult
import com.vellanix.apptecs.data.diag.PingResult
import com.vellanix.apptecs.data.diag.SpeedtestProgress
import com.vellanix.apptecs.data.diag.SpeedtestResult
import com.vellanix.apptecs.data.diag.TracerouteHop

/** Estado de la pestaña Diagnóstico. */
data class DiagUiState(
    // --- tier 2: datos del servidor ---
    val detectingIp: Boolean = false,
    /** WAN IP detectada desde el celular, o null si no se pudo. */
    val ipDetectada: String? = null,
    /**
     * True si la IP detectada NO está en ninguna red registrada
     * → el celular está en otra red, no en la red del cliente.
     */
    val ipFueraRed: Boolean = false,
    val detectingCliente: Boolean = false,
    /** Cliente reconocido. null = seguimos en modo genérico. */
    val cliente: DiagDetectResponse? = null,
    /** True si el técnico eligió "Sí, por trabajo". */
    val clientePorTrabajo: Boolean = false,

    // --- tier 2: diagnóstico cruzado ---
    val ejecutandoTier2: Boolean = false,
    /** Informe del Tier 2. */
    val tier2: DiagnosticoResponse? = null,

    // --- tier 1: pruebas en el celular ---
    val running: Boolean = false,
    val stage: DiagStage = DiagStage.IDLE,
    val localLink: LocalLinkInfo? = null,
    val pingGateway: PingResult? = null,
    val pings: Map<String, PingResult> = emptyMap(),
    /** Alcance de herramientas de app http(s). */
    val appReach: Map<String, PingResult> = emptyMap(),
    val bufferbloat: BufferbloatResult? = null,
    val mtu: MtuResult? = null,
    /** MTU hacia la red local y hacia Internet. */
    val mtuRed: MtuResult? = null,
    val mtuInternet: MtuResult? = null,
    val traceroute: List<TracerouteHop> = emptyList(),
    val dnsLocal: DnsResult? = null,
    val dnsCloudflare: DnsResult? = null,
    val httpSpeedtest: HttpResult? = null,
    val speedtest: SpeedtestResult? = null,
    val speedtestProgress: SpeedtestProgress? = null,
    /** El usuario cortó el speedtest HTTP. */
    val speedtestOmitido: Boolean = false,
    val lanScan: LanScanResult? = null,
    /** False si las pruebas ICMP (ping/gateway) fallaron en la corrida: el entorno no las permite. */
    val pingDisponible: Boolean = true,

    val cancelado: Boolean = false,
    /** La última corrida se interrumpió. */
    val interrumpida: Boolean = false,
    val info: String? = null,
    val error: String? = null,
) {
    /**
     * True only when a response is present and its ok is true. A null cliente, meaning no
     * detection yet or still in generic mode, gives false, and so does a response whose ok is
     * false. So a non-null cliente is not enough to treat the client as recognized. The comparison
     * with == true keeps a null from the safe call out of a Boolean context, and it also gives
     * false if ok itself is nullable and null.
     */
    val hayCliente: Boolean get() = cliente?.ok == true
}
