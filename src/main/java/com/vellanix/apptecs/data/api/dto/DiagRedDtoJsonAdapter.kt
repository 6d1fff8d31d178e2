/*
 * Converts DiagRedDto to and from a JSON object through Moshi, handing each field to a Boolean,
 * nullable Boolean, String, Long or Int adapter taken from the supplied Moshi instance. Reading
 * walks the object's keys once, fills local variables by options index and skips unknown keys.
 * Only ok is enforced: it fails when its value is JSON null or when the key never appears. Writing
 * emits all eight names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiagRedDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DiagRedDto>() {
    /**
     * Positions 0 to 7 must stay in step with the when branches in fromJson; reordering one
     * without the other would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "sesion_activa",
            "framed_ip", "uptime_sesion_sec", "reconexiones_24h", "trafico_actual_bytes", "semaforo",
            "took_ms")

    /**
     * Boolean::class.java is the primitive type, unlike the javaObjectType used for sesion_activa
     * below; this adapter serves only ok.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "sesion_activa")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "framed_ip")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "uptime_sesion_sec")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "reconexiones_24h")

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("DiagRedDto").append(')') }

    override fun fromJson(reader: JsonReader): DiagRedDto {
        // ok is held as Boolean? so that a key that never appeared can be told apart from a false
        // value until the object is built.
        var ok: Boolean? = null
        var sesion_activa: Boolean? = null
        var framed_ip: String? = null
        var uptime_sesion_sec: Long? = null
        var reconexiones_24h: Int? = null
        var trafico_actual_bytes: Long? = null
        var semaforo: String? = null
        var took_ms: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for ok raises an error through Util.unexpectedNull instead of being
                // stored.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                        reader)
                1 -> sesion_activa = nullableBooleanAdapter.fromJson(reader)
                2 -> framed_ip = nullableStringAdapter.fromJson(reader)
                3 -> uptime_sesion_sec = nullableLongAdapter.fromJson(reader)
                4 -> reconexiones_24h = nullableIntAdapter.fromJson(reader)
                // trafico_actual_bytes shares nullableLongAdapter with uptime_sesion_sec, and
                // took_ms shares nullableIntAdapter with reconexiones_24h.
                5 -> trafico_actual_bytes = nullableLongAdapter.fromJson(reader)
                6 -> semaforo = nullableStringAdapter.fromJson(reader)
                7 -> took_ms = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps unknown keys from breaking the
                    // parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If ok never appeared, it is still null here and Util.missingProperty throws, so no
        // DiagRedDto is built without it; for example {"semaforo":"x"} fails, while {"ok":false}
        // yields ok=false with the other seven fields null.
        return DiagRedDto(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            sesion_activa = sesion_activa,
            framed_ip = framed_ip,
            uptime_sesion_sec = uptime_sesion_sec,
            reconexiones_24h = reconexiones_24h,
            trafico_actual_bytes = trafico_actual_bytes,
            semaforo = semaforo,
            took_ms = took_ms,
        )
    }

    /**
     * A null value throws; wrap the adapter with nullSafe() to allow writing null.
     */
    override fun toJson(writer: JsonWriter, value_: DiagRedDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // ok is always written as a plain Boolean; the seven nullable fields that follow are
        // dropped when null if the writer has serializeNulls off.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("sesion_activa")
        nullableBooleanAdapter.toJson(writer, value_.sesion_activa)
        writer.name("framed_ip")
        nullableStringAdapter.toJson(writer, value_.framed_ip)
        writer.name("uptime_sesion_sec")
        nullableLongAdapter.toJson(writer, value_.uptime_sesion_sec)
        writer.name("reconexiones_24h")
        nullableIntAdapter.toJson(writer, value_.reconexiones_24h)
        writer.name("trafico_actual_bytes")
        nullableLongAdapter.toJson(writer, value_.trafico_actual_bytes)
        writer.name("semaforo")
        nullableStringAdapter.toJson(writer, value_.semaforo)
        writer.name("took_ms")
        nullableIntAdapter.toJson(writer, value_.took_ms)
        writer.endObject()
    }
}
