package com.vellanix.apptecs.data.diag

/**
 * Configuración del motor de diagnóstico, con valores por defecto.
 */
data class DiagConfig(
    val version: Int = 1,
    val mtuVeredictoBajo: Int = 1480,
    /*
     * Umbrales configurables de tarjetas para MTU y RX ONU.
     * Se usan para clasificar en UI sin hardcodear en cada pestaña.
     */
    val mtuCardOkMin: Int = 1480,
    val mtuCardOkMax: Int = 1500,
    val mtuCardWarnMin: Int = 1400,
    val mtuCardWarnMax: Int = 1479,
    // Host de Internet usado para la medición de MTU.
    val mtuTargetInternet: String = "1.1.1.1",
    // Potencia RX de la ONU (dBm): veredicto malo y umbrales de la tarjeta.
    val rxOnuVeredictoMaloDbm: Int = -29,
    val rxOnuCardOkDbm: Int = -27,
    val rxOnuCardWarnDbm: Int = -29,
    // RSSI WiFi (dBm): veredicto malo y umbrales de la tarjeta.
    val rfVeredictoMaloDbm: Int = -75,
    val rfCardOkDbm: Int = -65,
    val rfCardWarnDbm: Int = -75,
    // Fracción del plan contratado por debajo de la cual la bajada se considera baja (0.5 = 50%).
    val velocidadBajaFraccionContratado: Double = 0.5,
    // Coeficiente de variación (stddev/media) tolerado en las muestras de bajada.
    // Por encima, la conexión se considera inestable.
    val downloadCvInestable: Double = 0.25,
    // Tarjeta de velocidad: % del plan contratado.
    val velocidadPctOk: Double = 80.0,
    val velocidadPctWarn: Double = 50.0,
    // Pérdida máxima (%) para considerar limpio el gateway.
    val gatewayLimpioLossPctMax: Int = 10,
    // Tarjeta de tránsito ICMP (loss hops intermedios)
    val transitoIcmpLossPctMin: Int = 15,
    // Tarjeta de tránsito apps (loss hops intermedios apps)
    val transitoAppsLossPctMin: Int = 20,
    // Tarjeta de pérdida destino: umbrales de pérdida (%) para CRITICO y WARNING.
    val l3CardLossPctBad: Int = 30,
    val l3CardLossPctWarn: Int = 5,
    // Calificación bufferbloat (grados A/B/C/D) por delta de RTT en carga
    val bufferbloatGradoAMaxMs: Double = 30.0,   // delta ≤ 30  → A
    val bufferbloatGradoBMaxMs: Double = 60.0,   // 30 < delta ≤ 60 → B
    val bufferbloatGradoCMaxMs: Double = 100.0,  // 60 < delta ≤ 100 → C
    val bufferbloatGradoDMaxMs: Double = 200.0,  // 100 < delta ≤ 200 → D
                                                 // > 200 → F
    // Tabla RSSI → barras visuales (mínimo en dBm de cada nivel).
    val rssiBars4MinDbm: Int = -55,           // RSSI >= -55 → 4 barras
    val rssiBars3MinDbm: Int = -65,           // -65 <= RSSI < -55 → 3 barras
    val rssiBars2MinDbm: Int = -75,           // -75 <= RSSI < -65 → 2 barras
    val rssiBars1MinDbm: Int = -85,           // -85 <= RSSI < -75 → 1 barra
                                              // RSSI < -85        → 0 barras
    // Máximo de barras WiFi consideradas señal pobre.
    val wifiPobreBarrasMax: Int = 1,
    // Umbral OK de HTTP (ms).
    val httpOkMs: Int = 800,
    // Umbral OK de DNS (ms).
    val dnsOkMs: Int = 200,
    // RTT promedio de hops intermedios a partir del cual se avisa (ms).
    val hopWarnAvgMs: Double = 100.0,
    // --- Config escaneo LAN celular ---
    // Límites de dispositivos extra encontrados para la clasificación (OK / neutral / warning).
    val lanExtrasOkMax: Int = 1,
    val lanExtrasNeutralMax: Int = 4,
    val lanExtrasWarnMax: Int = 8,
    // --- Parámetros de ping y speedtest ---
    val pingGatewayCount: Int = 10,
    val pingGatewayPerTimeoutSec: Int = 1,
    val pingGatewayTotalTimeoutMs: Long = 14_000L,
    val pingRefIcmpCount: Int = 20,
    val pingRefIcmpPerTimeoutSec: Int = 1,
    val pingRefIcmpTotalTimeoutMs: Long = 26_000L,
    val pingAppsTcpCount: Int = 12,
    val pingBufferbloatLoadCount: Int = 15,
    val pingBufferbloatLoadPerTimeoutSec: Int = 1,
    val pingBufferbloatLoadTotalTimeoutMs: Long = 22_000L,
    val speedtestBajadaVentanaMs: Long = 6_000L,
    val speedtestSubidaVentanaMs: Long = 8_000L,
    val speedtestWarmupMs: Long = 1_000L,
    // Número de subtests de bajada del speedtest.
    val speedtestBajadaSubtests: Int = 3,
    // --- Hosts externos públicos ---
    // Centralizados aquí para no tocar el engine al cambiarlos.
    val icmpRefGoogle1: String = "8.8.8.8",
    val icmpRefCloudflare: String = "1.1.1.1",
    val icmpRefGoogle2: String = "8.8.4.4",
    val speedtestHost: String = "speedtest.diagnostico.example",
    val dnsCloudflareHost: String = "one.one.one.one",
    // Targets fijos del test de puertos críticos.
    val appReachabilityTargets: List<AppReachabilityTarget> = listOf(
        AppReachabilityTarget("WhatsApp", "g.whatsapp.net", 443),
        AppReachabilityTarget("YouTube", "www.youtube.com", 443),
        AppReachabilityTarget("Facebook/IG", "graph.facebook.com", 443),
    ),
) {
    // Getter, so the list is rebuilt on every read from the current fields, and a copy() with
    // other hosts is reflected here. The order is fixed: the three public IPs, then speedtestHost,
    // which is the only entry that is a hostname and not an IP literal.
    val icmpRefHosts: List<String>
        get() = listOf(icmpRefGoogle1, icmpRefCloudflare, icmpRefGoogle2, speedtestHost)

    // Same three IPs as icmpRefHosts, in the same order, but without speedtestHost. Editing
    // icmpRefGoogle1, icmpRefCloudflare or icmpRefGoogle2 changes both lists at once.
    val publicDnsHosts: List<String>
        get() = listOf(icmpRefGoogle1, icmpRefCloudflare, icmpRefGoogle2)

    val httpTargetUrl: String
        get() = "https://$speedtestHost/"

    // Same value as speedtestHost, not mtuTargetInternet. The two MTU targets are separate fields,
    // and changing one leaves the other untouched.
    val mtuTargetHost: String
        get() = speedtestHost
}
