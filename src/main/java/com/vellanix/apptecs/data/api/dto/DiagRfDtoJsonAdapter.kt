/*
 * Converts DiagRfDto to and from JSON objects through Moshi. fromJson walks the object's names
 * once and matches each against a fixed options table by index. It keeps each value in a local and
 * builds the DTO only after the object closes. toJson writes every property back in that same
 * fixed order. Three delegate adapters, fetched from the Moshi instance at construction, do the
 * per-value work: one for the required Boolean, one for nullable strings and one for nullable
 * ints.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiagRfDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiagRfDto>() {
    /**
     * The position of each name here is the branch number used in fromJson's when. For example,
     * "ccq" sits at position 7, so its value is read in branch 7. Inserting or reordering a name
     * shifts every later index, so those branches must be renumbered to match. The table holds 23
     * names, indices 0 to 22.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
        "ap_ip", "ap_nombre", "ap_marca", "cpe_mac", "signal_dbm", "signal_tx_dbm",
        "ccq", "tx_rate", "rx_rate", "uptime", "ssid", "last_ip", "distance",
        "semaforo", "freq_mhz", "channel_width", "tx_power_dbm", "noise_floor_dbm",
        "band", "took_ms", "error", "msg")

    /**
     * One adapter per value type is fetched and reused for every property of that type.
     * nullableStringAdapter is requested under "ap_ip" but also reads and writes every other
     * string field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "ap_ip")

    /**
     * Int::class.javaObjectType asks for the boxed Integer type, so a JSON null can be read into
     * an Int? instead of failing as a primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "signal_dbm")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("DiagRfDto").append(')')
    }

    /**
     * Every local starts as null, so any name absent from the JSON leaves its property null in the
     * DTO. The exception is ok, which must be present. If a name appears twice, the later value
     * overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): DiagRfDto {
        var ok: Boolean? = null
        var ap_ip: String? = null
        var ap_nombre: String? = null
        var ap_marca: String? = null
        var cpe_mac: String? = null
        var signal_dbm: Int? = null
        var signal_tx_dbm: Int? = null
        var ccq: Int? = null
        var tx_rate: String? = null
        var rx_rate: String? = null
        var uptime: String? = null
        var ssid: String? = null
        var last_ip: String? = null
        var distance: String? = null
        var semaforo: String? = null
        var freq_mhz: Int? = null
        var channel_width: String? = null
        var tx_power_dbm: Int? = null
        var noise_floor_dbm: Int? = null
        var band: String? = null
        var took_ms: Int? = null
        var error: String? = null
        var msg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the name's position in options, or -1 when the name is not in the
            // table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit "ok": null throws here via unexpectedNull. A missing "ok" key
                    // throws later through missingProperty, so these are two distinct errors.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> ap_ip = nullableStringAdapter.fromJson(reader)
                2 -> ap_nombre = nullableStringAdapter.fromJson(reader)
                3 -> ap_marca = nullableStringAdapter.fromJson(reader)
                4 -> cpe_mac = nullableStringAdapter.fromJson(reader)
                5 -> signal_dbm = nullableIntAdapter.fromJson(reader)
                6 -> signal_tx_dbm = nullableIntAdapter.fromJson(reader)
                7 -> ccq = nullableIntAdapter.fromJson(reader)
                8 -> tx_rate = nullableStringAdapter.fromJson(reader)
                9 -> rx_rate = nullableStringAdapter.fromJson(reader)
                10 -> uptime = nullableStringAdapter.fromJson(reader)
                11 -> ssid = nullableStringAdapter.fromJson(reader)
                12 -> last_ip = nullableStringAdapter.fromJson(reader)
                13 -> distance = nullableStringAdapter.fromJson(reader)
                14 -> semaforo = nullableStringAdapter.fromJson(reader)
                15 -> freq_mhz = nullableIntAdapter.fromJson(reader)
                16 -> channel_width = nullableStringAdapter.fromJson(reader)
                17 -> tx_power_dbm = nullableIntAdapter.fromJson(reader)
                18 -> noise_floor_dbm = nullableIntAdapter.fromJson(reader)
                19 -> band = nullableStringAdapter.fromJson(reader)
                20 -> took_ms = nullableIntAdapter.fromJson(reader)
                21 -> error = nullableStringAdapter.fromJson(reader)
                22 -> msg = nullableStringAdapter.fromJson(reader)
                else -> {}
            }
        }
        // Consumes the closing brace. It is only reached after hasNext reports no more names.
        reader.endObject()
        // For example, {"ok":true,"ccq":80,"foo":1} yields ok=true and ccq=80. The "foo" entry is
        // skipped, and every other field is null.
        return DiagRfDto(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            ap_ip = ap_ip,
            ap_nombre = ap_nombre,
            ap_marca = ap_marca,
            cpe_mac = cpe_mac,
            signal_dbm = signal_dbm,
            signal_tx_dbm = signal_tx_dbm,
            ccq = ccq,
            tx_rate = tx_rate,
            rx_rate = rx_rate,
            uptime = uptime,
            ssid = ssid,
            last_ip = last_ip,
            distance = distance,
            semaforo = semaforo,
            freq_mhz = freq_mhz,
            channel_width = channel_width,
            tx_power_dbm = tx_power_dbm,
            noise_floor_dbm = noise_floor_dbm,
            band = band,
            took_ms = took_ms,
            error = error,
            msg = msg,
        )
    }

    /**
     * A null DTO is rejected outright rather than written as JSON null. Callers needing that
     * behavior must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DiagRfDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 23 names are emitted in options order, and null properties go through the nullable
        // adapters. Whether a name with a null value actually appears in the output depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("ok")
        // ok is a non-null Boolean in the DTO, so it always writes true or false.
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("ap_ip")
        nullableStringAdapter.toJson(writer, value_.ap_ip)
        writer.name("ap_nombre")
        nullableStringAdapter.toJson(writer, value_.ap_nombre)
        writer.name("ap_marca")
        nullableStringAdapter.toJson(writer, value_.ap_marca)
        writer.name("cpe_mac")
        nullableStringAdapter.toJson(writer, value_.cpe_mac)
        writer.name("signal_dbm")
        nullableIntAdapter.toJson(writer, value_.signal_dbm)
        writer.name("signal_tx_dbm")
        nullableIntAdapter.toJson(writer, value_.signal_tx_dbm)
        writer.name("ccq")
        nullableIntAdapter.toJson(writer, value_.ccq)
        writer.name("tx_rate")
        nullableStringAdapter.toJson(writer, value_.tx_rate)
        writer.name("rx_rate")
        nullableStringAdapter.toJson(writer, value_.rx_rate)
        writer.name("uptime")
        nullableStringAdapter.toJson(writer, value_.uptime)
        writer.name("ssid")
        nullableStringAdapter.toJson(writer, value_.ssid)
        writer.name("last_ip")
        nullableStringAdapter.toJson(writer, value_.last_ip)
        writer.name("distance")
        nullableStringAdapter.toJson(writer, value_.distance)
        writer.name("semaforo")
        nullableStringAdapter.toJson(writer, value_.semaforo)
        writer.name("freq_mhz")
        nullableIntAdapter.toJson(writer, value_.freq_mhz)
        writer.name("channel_width")
        nullableStringAdapter.toJson(writer, value_.channel_width)
        writer.name("tx_power_dbm")
        nullableIntAdapter.toJson(writer, value_.tx_power_dbm)
        writer.name("noise_floor_dbm")
        nullableIntAdapter.toJson(writer, value_.noise_floor_dbm)
        writer.name("band")
        nullableStringAdapter.toJson(writer, value_.band)
        writer.name("took_ms")
        nullableIntAdapter.toJson(writer, value_.took_ms)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.endObject()
    }
}
