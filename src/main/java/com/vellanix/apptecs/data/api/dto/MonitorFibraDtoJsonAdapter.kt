/*
 * Converts a MonitorFibraDto to and from a JSON object with snake_case keys. The constructor asks
 * the Moshi instance for one delegate adapter per value type, and all fields of that type share
 * it. fromJson matches each key to an index in options, holds the values in local variables, and
 * builds the DTO only after the object closes. toJson always writes the keys in one fixed order.
 * Only "ok" is required; every other field may be missing or null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MonitorFibraDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MonitorFibraDto>() {
    /**
     * Each name's position here is its case number in fromJson's when, so adding or reordering a
     * name shifts every later case and both lists must change together. Options pre-encodes the
     * names so selectName can match keys without building strings.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
            "olt", "olt_ip", "pon", "onu_id", "onu_sn", "onu_model", "estado_onu", "rx_onu_dbm",
            "tx_onu_dbm", "rx_olt_dbm", "calidad", "nota", "resumen", "reinicio_remoto_posible",
            "took_ms", "error", "msg")

    /**
     * Delegate for the non-null Boolean "ok" only; the last argument is just the field name Moshi
     * puts in its error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    /**
     * One String delegate serves all ten text fields; the "olt" label only affects error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "olt")

    /**
     * Uses the boxed Integer type so a JSON null becomes a Kotlin null; shared by pon, onu_id and
     * took_ms.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "pon")

    /**
     * Shared by the three dBm readings, so a reading such as -21.5 or a JSON null both decode.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "rx_onu_dbm")

    /**
     * This is kept apart from booleanAdapter because this boxed type lets reinicio_remoto_posible
     * be null, while "ok" must not be.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "reinicio_remoto_posible")

    override fun toString(): String = "GeneratedJsonAdapter(MonitorFibraDto)"

    override fun fromJson(reader: JsonReader): MonitorFibraDto {
        // Every local starts as null, so after the loop a null means the key was absent or held
        // JSON null; the two cases are not told apart except for ok.
        var ok: Boolean? = null
        var olt: String? = null
        var oltIp: String? = null
        var pon: Int? = null
        var onuId: Int? = null
        var onuSn: String? = null
        var onuModel: String? = null
        var estadoOnu: String? = null
        var rxOnuDbm: Double? = null
        var txOnuDbm: Double? = null
        var rxOltDbm: Double? = null
        var calidad: String? = null
        var nota: String? = null
        var resumen: String? = null
        var reinicioRemotoPosible: Boolean? = null
        var tookMs: Int? = null
        var error: String? = null
        var msg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not listed
            // there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // unknown keys do not stop the parse.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for ok ends the parse with an error that names the field; a
                    // missing ok is only caught after the object closes.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                // Assignments overwrite, so if a key appears twice the last value wins.
                1 -> olt = nullableStringAdapter.fromJson(reader)
                2 -> oltIp = nullableStringAdapter.fromJson(reader)
                3 -> pon = nullableIntAdapter.fromJson(reader)
                4 -> onuId = nullableIntAdapter.fromJson(reader)
                5 -> onuSn = nullableStringAdapter.fromJson(reader)
                6 -> onuModel = nullableStringAdapter.fromJson(reader)
                7 -> estadoOnu = nullableStringAdapter.fromJson(reader)
                8 -> rxOnuDbm = nullableDoubleAdapter.fromJson(reader)
                9 -> txOnuDbm = nullableDoubleAdapter.fromJson(reader)
                10 -> rxOltDbm = nullableDoubleAdapter.fromJson(reader)
                11 -> calidad = nullableStringAdapter.fromJson(reader)
                12 -> nota = nullableStringAdapter.fromJson(reader)
                13 -> resumen = nullableStringAdapter.fromJson(reader)
                14 -> reinicioRemotoPosible = nullableBooleanAdapter.fromJson(reader)
                15 -> tookMs = nullableIntAdapter.fromJson(reader)
                16 -> error = nullableStringAdapter.fromJson(reader)
                17 -> msg = nullableStringAdapter.fromJson(reader)
            }
        }
        // endObject consumes the closing brace and leaves the reader past this object, which an
        // enclosing parser such as the one reading the "fibra" field depends on.
        reader.endObject()
        // Only ok is checked here; if it never appeared, missingProperty throws; all other fields
        // are passed through as read, null when absent.
        return MonitorFibraDto(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            olt = olt,
            olt_ip = oltIp,
            pon = pon,
            onu_id = onuId,
            onu_sn = onuSn,
            onu_model = onuModel,
            estado_onu = estadoOnu,
            rx_onu_dbm = rxOnuDbm,
            tx_onu_dbm = txOnuDbm,
            rx_olt_dbm = rxOltDbm,
            calidad = calidad,
            nota = nota,
            resumen = resumen,
            reinicio_remoto_posible = reinicioRemotoPosible,
            took_ms = tookMs,
            error = error,
            msg = msg,
        )
    }

    override fun toJson(writer: JsonWriter, value_: MonitorFibraDto?) {
        if (value_ == null) {
            // A null top-level value is rejected here; writing null needs the nullSafe() wrapper
            // named in the message.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys follow the order of the options list; null fields go through the nullable
        // delegates, and the writer's serializeNulls setting decides whether they show up.
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("olt")
        nullableStringAdapter.toJson(writer, value_.olt)
        writer.name("olt_ip")
        nullableStringAdapter.toJson(writer, value_.olt_ip)
        writer.name("pon")
        nullableIntAdapter.toJson(writer, value_.pon)
        writer.name("onu_id")
        nullableIntAdapter.toJson(writer, value_.onu_id)
        writer.name("onu_sn")
        nullableStringAdapter.toJson(writer, value_.onu_sn)
        writer.name("onu_model")
        nullableStringAdapter.toJson(writer, value_.onu_model)
        writer.name("estado_onu")
        nullableStringAdapter.toJson(writer, value_.estado_onu)
        writer.name("rx_onu_dbm")
        nullableDoubleAdapter.toJson(writer, value_.rx_onu_dbm)
        writer.name("tx_onu_dbm")
        nullableDoubleAdapter.toJson(writer, value_.tx_onu_dbm)
        writer.name("rx_olt_dbm")
        nullableDoubleAdapter.toJson(writer, value_.rx_olt_dbm)
        writer.name("calidad")
        nullableStringAdapter.toJson(writer, value_.calidad)
        writer.name("nota")
        nullableStringAdapter.toJson(writer, value_.nota)
        writer.name("resumen")
        nullableStringAdapter.toJson(writer, value_.resumen)
        writer.name("reinicio_remoto_posible")
        nullableBooleanAdapter.toJson(writer, value_.reinicio_remoto_posible)
        writer.name("took_ms")
        nullableIntAdapter.toJson(writer, value_.took_ms)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        // Closing the object after the eighteenth field leaves the writer ready for whatever the
        // caller writes next.
        writer.endObject()
    }
}
