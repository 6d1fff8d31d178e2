/*
 * Turns the remote diagnostic configuration, read from JSON through the adapter Moshi generates
 * for this class, into a complete DiagConfig. Each property mirrors one JSON key by its snake_case
 * name and stays null when the push leaves it out. toConfig is the only step that reads the
 * properties: it resolves every field on its own, so a push may change any subset of thresholds,
 * ping counts, timeouts, speedtest windows, hosts and app targets while the rest keep their
 * compiled values. Apart from the blank and empty checks, no range or ordering checks are made
 * here, so numbers pass through exactly as pushed.
 */
package com.vellanix.apptecs.data.api.dto

import com.vellanix.apptecs.data.diag.DiagConfig
import com.squareup.moshi.JsonClass

/**
 * DTO de la configuración remota del diagnóstico.
 * Todos los campos son nullable: un campo ausente cae al valor por defecto compilado.
 */
@JsonClass(generateAdapter = true)
data class DiagConfigDto(
    val version: Int?,
    val mtu_veredicto_bajo: Int?,
    val mtu_card_ok_min: Int?,
    val mtu_card_ok_max: Int?,
    val mtu_card_warn_min: Int?,
    val mtu_card_warn_max: Int?,
    val mtu_target_internet: String? = null,
    val rx_onu_veredicto_malo_dbm: Int?,
    val rx_onu_card_ok_dbm: Int?,
    val rx_onu_card_warn_dbm: Int?,
    val rf_veredicto_malo_dbm: Int?,
    val rf_card_ok_dbm: Int?,
    val rf_card_warn_dbm: Int?,
    val velocidad_baja_fraccion_contratado: Double?,
    // CV máximo de la bajada antes de marcarla inestable.
    val download_cv_inestable: Double?,
    val velocidad_pct_ok: Double?,
    val velocidad_pct_warn: Double?,
    val gateway_limpio_loss_pct_max: Int?,
    val transito_icmp_loss_pct_min: Int?,
    val transito_apps_loss_pct_min: Int?,
    val l3_card_loss_pct_bad: Int?,
    val l3_card_loss_pct_warn: Int?,
    val bufferbloat_grado_a_max_ms: Double?,
    val bufferbloat_grado_b_max_ms: Double?,
    val bufferbloat_grado_c_max_ms: Double?,
    val bufferbloat_grado_d_max_ms: Double?,
    val rssi_bars_4_min_dbm: Int?,
    val rssi_bars_3_min_dbm: Int?,
    val rssi_bars_2_min_dbm: Int?,
    val rssi_bars_1_min_dbm: Int?,
    val wifi_pobre_barras_max: Int?,
    val http_ok_ms: Int?,
    val dns_ok_ms: Int?,
    val hop_warn_avg_ms: Double?,
    val lan_extras_ok_max: Int?,
    val lan_extras_neutral_max: Int?,
    val lan_extras_warn_max: Int?,
    val ping_gateway_count: Int?,
    val ping_gateway_per_timeout_sec: Int?,
    val ping_gateway_total_timeout_ms: Long?,
    val ping_ref_icmp_count: Int?,
    val ping_ref_icmp_per_timeout_sec: Int?,
    val ping_ref_icmp_total_timeout_ms: Long?,
    val ping_apps_tcp_count: Int?,
    val ping_bufferbloat_load_count: Int?,
    val ping_bufferbloat_load_per_timeout_sec: Int?,
    val ping_bufferbloat_load_total_timeout_ms: Long?,
    // Ventanas por fase del speedtest.
    // null = el campo no estaba en el JSON → se quedan los defaults compilados.
    val speedtest_bajada_ventana_ms: Long? = null,
    val speedtest_subida_ventana_ms: Long? = null,
    val speedtest_warmup_ms: Long? = null,
    // Subtests de bajada.
    val speedtest_bajada_subtests: Int? = null,
    val icmp_ref_google_1: String?,
    val icmp_ref_cloudflare: String?,
    val icmp_ref_google_2: String?,
    val speedtest_host: String?,
    val dns_cloudflare_host: String?,
    val app_reachability_targets: List<AppReachabilityTargetDto>?
) {
    /** Mezcla el push sobre los defaults: cada null = valor por defecto; también el MTU target en blanco y la lista de apps vacía. */
    fun toConfig(): DiagConfig {
        // A DiagConfig built with no arguments supplies every fallback. Calling it that way only
        // compiles because each of its constructor parameters has a default, so a new field added
        // there needs a default to keep this line working. Building it once means every fallback
        // in this call reads from the same instance. For example, a push of only {"http_ok_ms":
        // 800} yields httpOkMs = 800, and every other field, version included, equals the value in
        // d. The DTO itself is left untouched, because the merge always builds a new object.
        val d = DiagConfig()
        // Numeric and most String fields fall back only on null, through the elvis operator.
        // mtuTargetInternet also falls back when the pushed text is blank, because takeIf turns a
        // blank value into null before the elvis applies. For appReachabilityTargets, mapNotNull
        // drops every entry whose toTarget returns null, and takeIf discards a result that ends up
        // empty. So a pushed list of three entries with two unconvertible ones keeps the single
        // valid target, while an empty list, a missing list or a list where no entry converts all
        // restore the default targets instead of leaving the diagnosis with no apps to test.
        return DiagConfig(
            version = version ?: d.version,
            mtuVeredictoBajo = mtu_veredicto_bajo ?: d.mtuVeredictoBajo,
            mtuCardOkMin = mtu_card_ok_min ?: d.mtuCardOkMin,
            mtuCardOkMax = mtu_card_ok_max ?: d.mtuCardOkMax,
            mtuCardWarnMin = mtu_card_warn_min ?: d.mtuCardWarnMin,
            mtuCardWarnMax = mtu_card_warn_max ?: d.mtuCardWarnMax,
            mtuTargetInternet = mtu_target_internet?.takeIf { it.isNotBlank() } ?: d.mtuTargetInternet,
            rxOnuVeredictoMaloDbm = rx_onu_veredicto_malo_dbm ?: d.rxOnuVeredictoMaloDbm,
            rxOnuCardOkDbm = rx_onu_card_ok_dbm ?: d.rxOnuCardOkDbm,
            rxOnuCardWarnDbm = rx_onu_card_warn_dbm ?: d.rxOnuCardWarnDbm,
            rfVeredictoMaloDbm = rf_veredicto_malo_dbm ?: d.rfVeredictoMaloDbm,
            rfCardOkDbm = rf_card_ok_dbm ?: d.rfCardOkDbm,
            rfCardWarnDbm = rf_card_warn_dbm ?: d.rfCardWarnDbm,
            velocidadBajaFraccionContratado = velocidad_baja_fraccion_contratado ?: d.velocidadBajaFraccionContratado,
            downloadCvInestable = download_cv_inestable ?: d.downloadCvInestable,
            velocidadPctOk = velocidad_pct_ok ?: d.velocidadPctOk,
            velocidadPctWarn = velocidad_pct_warn ?: d.velocidadPctWarn,
            gatewayLimpioLossPctMax = gateway_limpio_loss_pct_max ?: d.gatewayLimpioLossPctMax,
            transitoIcmpLossPctMin = transito_icmp_loss_pct_min ?: d.transitoIcmpLossPctMin,
            transitoAppsLossPctMin = transito_apps_loss_pct_min ?: d.transitoAppsLossPctMin,
            l3CardLossPctBad = l3_card_loss_pct_bad ?: d.l3CardLossPctBad,
            l3CardLossPctWarn = l3_card_loss_pct_warn ?: d.l3CardLossPctWarn,
            bufferbloatGradoAMaxMs = bufferbloat_grado_a_max_ms ?: d.bufferbloatGradoAMaxMs,
            bufferbloatGradoBMaxMs = bufferbloat_grado_b_max_ms ?: d.bufferbloatGradoBMaxMs,
            bufferbloatGradoCMaxMs = bufferbloat_grado_c_max_ms ?: d.bufferbloatGradoCMaxMs,
            bufferbloatGradoDMaxMs = bufferbloat_grado_d_max_ms ?: d.bufferbloatGradoDMaxMs,
            rssiBars4MinDbm = rssi_bars_4_min_dbm ?: d.rssiBars4MinDbm,
            rssiBars3MinDbm = rssi_bars_3_min_dbm ?: d.rssiBars3MinDbm,
            rssiBars2MinDbm = rssi_bars_2_min_dbm ?: d.rssiBars2MinDbm,
            rssiBars1MinDbm = rssi_bars_1_min_dbm ?: d.rssiBars1MinDbm,
            wifiPobreBarrasMax = wifi_pobre_barras_max ?: d.wifiPobreBarrasMax,
            httpOkMs = http_ok_ms ?: d.httpOkMs,
            dnsOkMs = dns_ok_ms ?: d.dnsOkMs,
            hopWarnAvgMs = hop_warn_avg_ms ?: d.hopWarnAvgMs,
            lanExtrasOkMax = lan_extras_ok_max ?: d.lanExtrasOkMax,
            lanExtrasNeutralMax = lan_extras_neutral_max ?: d.lanExtrasNeutralMax,
            lanExtrasWarnMax = lan_extras_warn_max ?: d.lanExtrasWarnMax,
            pingGatewayCount = ping_gateway_count ?: d.pingGatewayCount,
            pingGatewayPerTimeoutSec = ping_gateway_per_timeout_sec ?: d.pingGatewayPerTimeoutSec,
            pingGatewayTotalTimeoutMs = ping_gateway_total_timeout_ms ?: d.pingGatewayTotalTimeoutMs,
            pingRefIcmpCount = ping_ref_icmp_count ?: d.pingRefIcmpCount,
            pingRefIcmpPerTimeoutSec = ping_ref_icmp_per_timeout_sec ?: d.pingRefIcmpPerTimeoutSec,
            pingRefIcmpTotalTimeoutMs = ping_ref_icmp_total_timeout_ms ?: d.pingRefIcmpTotalTimeoutMs,
            pingAppsTcpCount = ping_apps_tcp_count ?: d.pingAppsTcpCount,
            pingBufferbloatLoadCount = ping_bufferbloat_load_count ?: d.pingBufferbloatLoadCount,
            pingBufferbloatLoadPerTimeoutSec = ping_bufferbloat_load_per_timeout_sec ?: d.pingBufferbloatLoadPerTimeoutSec,
            pingBufferbloatLoadTotalTimeoutMs = ping_bufferbloat_load_total_timeout_ms ?: d.pingBufferbloatLoadTotalTimeoutMs,
            speedtestBajadaVentanaMs = speedtest_bajada_ventana_ms ?: d.speedtestBajadaVentanaMs,
            speedtestSubidaVentanaMs = speedtest_subida_ventana_ms ?: d.speedtestSubidaVentanaMs,
            speedtestWarmupMs = speedtest_warmup_ms ?: d.speedtestWarmupMs,
            speedtestBajadaSubtests = speedtest_bajada_subtests ?: d.speedtestBajadaSubtests,
            icmpRefGoogle1 = icmp_ref_google_1 ?: d.icmpRefGoogle1,
            icmpRefCloudflare = icmp_ref_cloudflare ?: d.icmpRefCloudflare,
            icmpRefGoogle2 = icmp_ref_google_2 ?: d.icmpRefGoogle2,
            speedtestHost = speedtest_host ?: d.speedtestHost,
            dnsCloudflareHost = dns_cloudflare_host ?: d.dnsCloudflareHost,
            appReachabilityTargets = app_reachability_targets?.mapNotNull { it.toTarget() }
                ?.takeIf { it.isNotEmpty() } ?: d.appReachabilityTargets
        )
    }
}
