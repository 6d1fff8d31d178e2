/*
 * Converts DiagConfigDto to and from JSON. Reading is lenient: the whole object is first read into
 * a generic map, then each field is taken by name and coerced with small helpers, so a missing key
 * or a value of the wrong JSON type becomes null instead of failing. The reachability target list
 * is the only nested value and goes through its own list adapter. Writing builds an ordered map of
 * the scalar fields, emits them in that order, and then appends the target list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Adaptador de [DiagConfigDto] (el de `@JsonClass(generateAdapter = true)`): lee el objeto como
 * mapa y toma cada campo por su nombre; un campo ausente o de otro tipo queda en null.
 */
public class DiagConfigDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiagConfigDto>() {
  /**
   * Moshi's built-in map reading returns JSON numbers as Double and strings as String. Every
   * numeric field therefore passes through the Number helpers below.
   */
  private val mapa: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  /**
   * Converts the targets twice over: from the already-parsed map value when reading, and straight
   * to the writer when writing.
   */
  private val apps: JsonAdapter<List<AppReachabilityTargetDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AppReachabilityTargetDto::class.java))

  /**
   * The label identifies the adapter in logs and error messages; it has no other use.
   */
  override fun toString(): String = "GeneratedJsonAdapter(DiagConfigDto)"

  /**
   * toInt truncates toward zero: 1500.0 gives 1500, and -72.9 gives -72.
   */
  private fun i(v: Any?): Int? = (v as? Number)?.toInt()
  private fun l(v: Any?): Long? = (v as? Number)?.toLong()
  private fun d(v: Any?): Double? = (v as? Number)?.toDouble()
  /**
   * A number is not turned into text: 1400 under a String field gives null, just as "1400" under
   * an Int field does.
   */
  private fun s(v: Any?): String? = v as? String

  /**
   * Keys not listed below are ignored, and a duplicated key keeps the value the map ended up with.
   */
  override fun fromJson(reader: JsonReader): DiagConfigDto? {
    // A JSON null at the top level returns null, not an object with every field null.
    val m = mapa.fromJson(reader) ?: return null
    // Each value is coerced only by the helper chosen for its field. A key whose name differs in
    // any way is treated as absent and stays null.
    return DiagConfigDto(
      version = i(m["version"]),
      mtu_veredicto_bajo = i(m["mtu_veredicto_bajo"]),
      mtu_card_ok_min = i(m["mtu_card_ok_min"]),
      mtu_card_ok_max = i(m["mtu_card_ok_max"]),
      mtu_card_warn_min = i(m["mtu_card_warn_min"]),
      mtu_card_warn_max = i(m["mtu_card_warn_max"]),
      mtu_target_internet = s(m["mtu_target_internet"]),
      rx_onu_veredicto_malo_dbm = i(m["rx_onu_veredicto_malo_dbm"]),
      rx_onu_card_ok_dbm = i(m["rx_onu_card_ok_dbm"]),
      rx_onu_card_warn_dbm = i(m["rx_onu_card_warn_dbm"]),
      rf_veredicto_malo_dbm = i(m["rf_veredicto_malo_dbm"]),
      rf_card_ok_dbm = i(m["rf_card_ok_dbm"]),
      rf_card_warn_dbm = i(m["rf_card_warn_dbm"]),
      velocidad_baja_fraccion_contratado = d(m["velocidad_baja_fraccion_contratado"]),
      download_cv_inestable = d(m["download_cv_inestable"]),
      velocidad_pct_ok = d(m["velocidad_pct_ok"]),
      velocidad_pct_warn = d(m["velocidad_pct_warn"]),
      gateway_limpio_loss_pct_max = i(m["gateway_limpio_loss_pct_max"]),
      transito_icmp_loss_pct_min = i(m["transito_icmp_loss_pct_min"]),
      transito_apps_loss_pct_min = i(m["transito_apps_loss_pct_min"]),
      l3_card_loss_pct_bad = i(m["l3_card_loss_pct_bad"]),
      l3_card_loss_pct_warn = i(m["l3_card_loss_pct_warn"]),
      bufferbloat_grado_a_max_ms = d(m["bufferbloat_grado_a_max_ms"]),
      bufferbloat_grado_b_max_ms = d(m["bufferbloat_grado_b_max_ms"]),
      bufferbloat_grado_c_max_ms = d(m["bufferbloat_grado_c_max_ms"]),
      bufferbloat_grado_d_max_ms = d(m["bufferbloat_grado_d_max_ms"]),
      rssi_bars_4_min_dbm = i(m["rssi_bars_4_min_dbm"]),
      rssi_bars_3_min_dbm = i(m["rssi_bars_3_min_dbm"]),
      rssi_bars_2_min_dbm = i(m["rssi_bars_2_min_dbm"]),
      rssi_bars_1_min_dbm = i(m["rssi_bars_1_min_dbm"]),
      wifi_pobre_barras_max = i(m["wifi_pobre_barras_max"]),
      http_ok_ms = i(m["http_ok_ms"]),
      dns_ok_ms = i(m["dns_ok_ms"]),
      hop_warn_avg_ms = d(m["hop_warn_avg_ms"]),
      lan_extras_ok_max = i(m["lan_extras_ok_max"]),
      lan_extras_neutral_max = i(m["lan_extras_neutral_max"]),
      lan_extras_warn_max = i(m["lan_extras_warn_max"]),
      ping_gateway_count = i(m["ping_gateway_count"]),
      ping_gateway_per_timeout_sec = i(m["ping_gateway_per_timeout_sec"]),
      ping_gateway_total_timeout_ms = l(m["ping_gateway_total_timeout_ms"]),
      ping_ref_icmp_count = i(m["ping_ref_icmp_count"]),
      ping_ref_icmp_per_timeout_sec = i(m["ping_ref_icmp_per_timeout_sec"]),
      ping_ref_icmp_total_timeout_ms = l(m["ping_ref_icmp_total_timeout_ms"]),
      ping_apps_tcp_count = i(m["ping_apps_tcp_count"]),
      ping_bufferbloat_load_count = i(m["ping_bufferbloat_load_count"]),
      ping_bufferbloat_load_per_timeout_sec = i(m["ping_bufferbloat_load_per_timeout_sec"]),
      ping_bufferbloat_load_total_timeout_ms = l(m["ping_bufferbloat_load_total_timeout_ms"]),
      speedtest_bajada_ventana_ms = l(m["speedtest_bajada_ventana_ms"]),
      speedtest_subida_ventana_ms = l(m["speedtest_subida_ventana_ms"]),
      speedtest_warmup_ms = l(m["speedtest_warmup_ms"]),
      speedtest_bajada_subtests = i(m["speedtest_bajada_subtests"]),
      icmp_ref_google_1 = s(m["icmp_ref_google_1"]),
      icmp_ref_cloudflare = s(m["icmp_ref_cloudflare"]),
      icmp_ref_google_2 = s(m["icmp_ref_google_2"]),
      speedtest_host = s(m["speedtest_host"]),
      dns_cloudflare_host = s(m["dns_cloudflare_host"]),
      app_reachability_targets = m["app_reachability_targets"]?.let { apps.fromJsonValue(it) },
    )
  }

  /**
   * A null DTO writes a JSON null and no object.
   */
  override fun toJson(writer: JsonWriter, value_: DiagConfigDto?) {
    val value = value_ ?: run { writer.nullValue(); return }
    // mapOf with several pairs keeps insertion order, so fields are written in exactly this order.
    val campos = mapOf<String, Any?>(
      "version" to value.version,
      "mtu_veredicto_bajo" to value.mtu_veredicto_bajo,
      "mtu_card_ok_min" to value.mtu_card_ok_min,
      "mtu_card_ok_max" to value.mtu_card_ok_max,
      "mtu_card_warn_min" to value.mtu_card_warn_min,
      "mtu_card_warn_max" to value.mtu_card_warn_max,
      "mtu_target_internet" to value.mtu_target_internet,
      "rx_onu_veredicto_malo_dbm" to value.rx_onu_veredicto_malo_dbm,
      "rx_onu_card_ok_dbm" to value.rx_onu_card_ok_dbm,
      "rx_onu_card_warn_dbm" to value.rx_onu_card_warn_dbm,
      "rf_veredicto_malo_dbm" to value.rf_veredicto_malo_dbm,
      "rf_card_ok_dbm" to value.rf_card_ok_dbm,
      "rf_card_warn_dbm" to value.rf_card_warn_dbm,
      "velocidad_baja_fraccion_contratado" to value.velocidad_baja_fraccion_contratado,
      "download_cv_inestable" to value.download_cv_inestable,
      "velocidad_pct_ok" to value.velocidad_pct_ok,
      "velocidad_pct_warn" to value.velocidad_pct_warn,
      "gateway_limpio_loss_pct_max" to value.gateway_limpio_loss_pct_max,
      "transito_icmp_loss_pct_min" to value.transito_icmp_loss_pct_min,
      "transito_apps_loss_pct_min" to value.transito_apps_loss_pct_min,
      "l3_card_loss_pct_bad" to value.l3_card_loss_pct_bad,
      "l3_card_loss_pct_warn" to value.l3_card_loss_pct_warn,
      "bufferbloat_grado_a_max_ms" to value.bufferbloat_grado_a_max_ms,
      "bufferbloat_grado_b_max_ms" to value.bufferbloat_grado_b_max_ms,
      "bufferbloat_grado_c_max_ms" to value.bufferbloat_grado_c_max_ms,
      "bufferbloat_grado_d_max_ms" to value.bufferbloat_grado_d_max_ms,
      "rssi_bars_4_min_dbm" to value.rssi_bars_4_min_dbm,
      "rssi_bars_3_min_dbm" to value.rssi_bars_3_min_dbm,
      "rssi_bars_2_min_dbm" to value.rssi_bars_2_min_dbm,
      "rssi_bars_1_min_dbm" to value.rssi_bars_1_min_dbm,
      "wifi_pobre_barras_max" to value.wifi_pobre_barras_max,
      "http_ok_ms" to value.http_ok_ms,
      "dns_ok_ms" to value.dns_ok_ms,
      "hop_warn_avg_ms" to value.hop_warn_avg_ms,
      "lan_extras_ok_max" to value.lan_extras_ok_max,
      "lan_extras_neutral_max" to value.lan_extras_neutral_max,
      "lan_extras_warn_max" to value.lan_extras_warn_max,
      "ping_gateway_count" to value.ping_gateway_count,
      "ping_gateway_per_timeout_sec" to value.ping_gateway_per_timeout_sec,
      "ping_gateway_total_timeout_ms" to value.ping_gateway_total_timeout_ms,
      "ping_ref_icmp_count" to value.ping_ref_icmp_count,
      "ping_ref_icmp_per_timeout_sec" to value.ping_ref_icmp_per_timeout_sec,
      "ping_ref_icmp_total_timeout_ms" to value.ping_ref_icmp_total_timeout_ms,
      "ping_apps_tcp_count" to value.ping_apps_tcp_count,
      "ping_bufferbloat_load_count" to value.ping_bufferbloat_load_count,
      "ping_bufferbloat_load_per_timeout_sec" to value.ping_bufferbloat_load_per_timeout_sec,
      "ping_bufferbloat_load_total_timeout_ms" to value.ping_bufferbloat_load_total_timeout_ms,
      "speedtest_bajada_ventana_ms" to value.speedtest_bajada_ventana_ms,
      "speedtest_subida_ventana_ms" to value.speedtest_subida_ventana_ms,
      "speedtest_warmup_ms" to value.speedtest_warmup_ms,
      "speedtest_bajada_subtests" to value.speedtest_bajada_subtests,
      "icmp_ref_google_1" to value.icmp_ref_google_1,
      "icmp_ref_cloudflare" to value.icmp_ref_cloudflare,
      "icmp_ref_google_2" to value.icmp_ref_google_2,
      "speedtest_host" to value.speedtest_host,
      "dns_cloudflare_host" to value.dns_cloudflare_host
    )
    writer.beginObject()
    campos.forEach { (k, v) ->
      writer.name(k)
      // Ints, Longs and Doubles go out as JSON numbers, and any other non-null value as its
      // toString text. A null value goes through nullValue, whose output depends on the writer's
      // serializeNulls setting.
      when (v) { null -> writer.nullValue(); is Number -> writer.value(v); else -> writer.value(v.toString()) }
    }
    // Written after the loop, outside the map, so the target list always comes last in the object.
    writer.name("app_reachability_targets")
    apps.toJson(writer, value.app_reachability_targets)
    writer.endObject()
  }
}
