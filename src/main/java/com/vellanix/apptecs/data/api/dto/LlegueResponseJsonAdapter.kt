/*
 * Converts LlegueResponse to and from JSON with Moshi. fromJson reads keys in any order into
 * locals and skips unknown keys. After endObject it builds the response, failing only when ok is
 * missing or null; every other field may be absent or null. toJson writes all five keys in one
 * fixed order, using the member adapters obtained once from the Moshi instance.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LlegueResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LlegueResponse>() {
    /**
     * The index in this list is the branch number in fromJson, from "ok" at 0 through "ya_llego"
     * at 4, so both must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "hora_llegada",
        "gps_validado",
        "gps_distancia",
        "ya_llego"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "hora_llegada")

    /**
     * This adapter serves both gps_validado and gps_distancia.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "gps_validado")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "ya_llego")

    /**
     * 36 = 21 prefix characters + 14 for LlegueResponse + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LlegueResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LlegueResponse {
        var ok: Boolean? = null
        var horaLlegada: String? = null
        var gpsValidado: Int? = null
        var gpsDistancia: Int? = null
        var yaLlego: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch overwrites its local, so a duplicated key keeps its last value; -1 means
            // a key not in options.
            when (reader.selectName(options)) {
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok",
                        "ok", reader)
                1 -> horaLlegada = nullableStringAdapter.fromJson(reader)
                2 -> gpsValidado = nullableIntAdapter.fromJson(reader)
                3 -> gpsDistancia = nullableIntAdapter.fromJson(reader)
                4 -> yaLlego = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name is skipped before its value so the reader lands on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing ok is detected only here, once the whole object has been read.
        return LlegueResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            hora_llegada = horaLlegada,
            gps_validado = gpsValidado,
            gps_distancia = gpsDistancia,
            ya_llego = yaLlego,
        )
    }

    override fun toJson(writer: JsonWriter, value_: LlegueResponse?) {
        // Null input is refused; callers that want null output wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("hora_llegada")
        nullableStringAdapter.toJson(writer, value_.hora_llegada)
        writer.name("gps_validado")
        nullableIntAdapter.toJson(writer, value_.gps_validado)
        writer.name("gps_distancia")
        nullableIntAdapter.toJson(writer, value_.gps_distancia)
        writer.name("ya_llego")
        nullableBooleanAdapter.toJson(writer, value_.ya_llego)
        writer.endObject()
    }
}
