/*
 * Reads and writes IniciarRutaResponse as a JSON object with the keys ok, fecha_en_ruta,
 * eta_minutos and ya_en_ruta. fromJson matches each name against options by position and sends it
 * to one of four adapters built once from the injected Moshi. It constructs the response only
 * after the object ends. Only ok must be present and non-null, while the other three stay null
 * when absent. toJson writes all four keys in that same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [IniciarRutaResponse] declares no defaults, so the primary constructor is
 * always used and no bitmask is needed here.
 */
class IniciarRutaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IniciarRutaResponse>() {

    /**
     * This is a primitive boolean adapter for the required ok field; the boxed adapters below
     * serve the nullable fields.
     */
    @Suppress("UNCHECKED_CAST")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType as Class<Boolean>, emptySet(), "ok")
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fecha_en_ruta")
    private val nullableIntAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "eta_minutos")
    private val nullableBooleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ya_en_ruta")

    /**
     * Order matters here, because selectName returns a name's position in this list and the when
     * branches in fromJson are keyed on those positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok", "fecha_en_ruta", "eta_minutos", "ya_en_ruta",
    )

    override fun toString(): String = "GeneratedJsonAdapter(IniciarRutaResponse)"

    override fun fromJson(reader: JsonReader): IniciarRutaResponse {
        var ok: Boolean? = null
        var fecha_en_ruta: String? = null
        var eta_minutos: Int? = null
        var ya_en_ruta: Boolean? = null
        reader.beginObject()
        // Unknown keys are skipped through the -1 branch, and if a key repeats, the last value
        // wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for ok fails here instead of producing a response.
                0 -> ok = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ok", "ok", reader)
                1 -> fecha_en_ruta = nullableStringAdapter.fromJson(reader)
                2 -> eta_minutos = nullableIntAdapter.fromJson(reader)
                3 -> ya_en_ruta = nullableBooleanAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // For example, {"ok":true,"eta_minutos":5} yields ok=true and eta_minutos=5 with the other
        // two null, while {} throws for ok.
        return IniciarRutaResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            fecha_en_ruta = fecha_en_ruta,
            eta_minutos = eta_minutos,
            ya_en_ruta = ya_en_ruta,
        )
    }

    override fun toJson(writer: JsonWriter, value_: IniciarRutaResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("fecha_en_ruta")
        nullableStringAdapter.toJson(writer, value_.fecha_en_ruta)
        writer.name("eta_minutos")
        nullableIntAdapter.toJson(writer, value_.eta_minutos)
        writer.name("ya_en_ruta")
        nullableBooleanAdapter.toJson(writer, value_.ya_en_ruta)
        writer.endObject()
    }
}
