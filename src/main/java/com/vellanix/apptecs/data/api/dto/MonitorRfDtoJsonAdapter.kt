/*
 * Converts MonitorRfDto to and from JSON with Moshi's streaming reader and writer. The constructor
 * asks the shared Moshi instance for three delegate adapters, one each for Boolean, nullable
 * String and nullable Int, and both fromJson and toJson send every property through one of them.
 * Reading gathers values into local variables, matches each key by its index in options, and
 * builds the object only after the closing brace, so the key order in the input does not matter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MonitorRfDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MonitorRfDto>() {
    /**
     * The position of each name here is the index that selectName returns: ok is 0, interface is
     * 11 and msg is 17. Inserting or reordering a name means shifting the when branches in
     * fromJson to match.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("ok", "cpe_mac", "ap_ip", "ap_nombre", "ap_marca",
            "signal", "signal_tx", "ccq", "tx_rate", "rx_rate", "uptime", "interface",
            "ssid", "last_ip", "distance", "took_ms", "error", "msg")

    /**
     * Non-null Boolean delegate, used only for ok.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    /**
     * One instance serves all thirteen String? properties, not only the cpe_mac named in the call.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "cpe_mac")

    /**
     * javaObjectType requests the boxed Integer, so a JSON null reads as null instead of failing
     * as a primitive int; used for signal, signal_tx, ccq and took_ms.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "signal")

    override fun toString(): String = "GeneratedJsonAdapter(MonitorRfDto)"

    /**
     * Example: {"ok":true,"signal":-60,"extra":1} gives ok=true, signal=-60 and every other
     * property null, and the unknown key extra is skipped.
     */
    override fun fromJson(reader: JsonReader): MonitorRfDto {
        // Every local starts as null, so an absent key and an explicit JSON null end up the same
        // for the nullable fields; only ok is checked afterwards.
        var ok: Boolean? = null
        var cpe_mac: String? = null
        var ap_ip: String? = null
        var ap_nombre: String? = null
        var ap_marca: String? = null
        var signal: Int? = null
        var signal_tx: Int? = null
        var ccq: Int? = null
        var tx_rate: String? = null
        var rx_rate: String? = null
        var uptime: String? = null
        var iface: String? = null
        var ssid: String? = null
        var last_ip: String? = null
        var distance: String? = null
        var took_ms: Int? = null
        var error: String? = null
        var msg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An ok that is present but null throws here, while an ok that never appears is
                // only caught after the loop.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("ok", "ok", reader)
                1 -> cpe_mac = nullableStringAdapter.fromJson(reader)
                2 -> ap_ip = nullableStringAdapter.fromJson(reader)
                3 -> ap_nombre = nullableStringAdapter.fromJson(reader)
                4 -> ap_marca = nullableStringAdapter.fromJson(reader)
                5 -> signal = nullableIntAdapter.fromJson(reader)
                6 -> signal_tx = nullableIntAdapter.fromJson(reader)
                7 -> ccq = nullableIntAdapter.fromJson(reader)
                8 -> tx_rate = nullableStringAdapter.fromJson(reader)
                9 -> rx_rate = nullableStringAdapter.fromJson(reader)
                10 -> uptime = nullableStringAdapter.fromJson(reader)
                11 -> iface = nullableStringAdapter.fromJson(reader)
                12 -> ssid = nullableStringAdapter.fromJson(reader)
                13 -> last_ip = nullableStringAdapter.fromJson(reader)
                14 -> distance = nullableStringAdapter.fromJson(reader)
                15 -> took_ms = nullableIntAdapter.fromJson(reader)
                16 -> error = nullableStringAdapter.fromJson(reader)
                17 -> msg = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // missingProperty throws when no ok key was read; the other seventeen fields pass through
        // as read.
        return MonitorRfDto(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            cpe_mac = cpe_mac,
            ap_ip = ap_ip,
            ap_nombre = ap_nombre,
            ap_marca = ap_marca,
            signal = signal,
            signal_tx = signal_tx,
            ccq = ccq,
            tx_rate = tx_rate,
            rx_rate = rx_rate,
            uptime = uptime,
            iface = iface,
            ssid = ssid,
            last_ip = last_ip,
            distance = distance,
            took_ms = took_ms,
            error = error,
            msg = msg
        )
    }

    /**
     * Writes all eighteen names in the same order as options, nulls included; whether null values
     * reach the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: MonitorRfDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("cpe_mac")
        nullableStringAdapter.toJson(writer, value_.cpe_mac)
        writer.name("ap_ip")
        nullableStringAdapter.toJson(writer, value_.ap_ip)
        writer.name("ap_nombre")
        nullableStringAdapter.toJson(writer, value_.ap_nombre)
        writer.name("ap_marca")
        nullableStringAdapter.toJson(writer, value_.ap_marca)
        writer.name("signal")
        nullableIntAdapter.toJson(writer, value_.signal)
        writer.name("signal_tx")
        nullableIntAdapter.toJson(writer, value_.signal_tx)
        writer.name("ccq")
        nullableIntAdapter.toJson(writer, value_.ccq)
        writer.name("tx_rate")
        nullableStringAdapter.toJson(writer, value_.tx_rate)
        writer.name("rx_rate")
        nullableStringAdapter.toJson(writer, value_.rx_rate)
        writer.name("uptime")
        nullableStringAdapter.toJson(writer, value_.uptime)
        // The property iface goes out under the key interface, matching index 11 in fromJson.
        writer.name("interface")
        nullableStringAdapter.toJson(writer, value_.iface)
        writer.name("ssid")
        nullableStringAdapter.toJson(writer, value_.ssid)
        writer.name("last_ip")
        nullableStringAdapter.toJson(writer, value_.last_ip)
        writer.name("distance")
        nullableStringAdapter.toJson(writer, value_.distance)
        writer.name("took_ms")
        nullableIntAdapter.toJson(writer, value_.took_ms)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.endObject()
    }
}
