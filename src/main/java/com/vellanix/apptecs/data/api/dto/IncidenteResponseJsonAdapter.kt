/*
 * Reads and writes IncidenteResponse as a JSON object with the keys ok, mensaje and supervisores.
 * Only ok is required: it throws when its value is null and also when the key is missing. mensaje
 * and supervisores stay null when their key is absent or its value is null. Unknown keys are
 * skipped, and toJson writes all three names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IncidenteResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IncidenteResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("ok", "mensaje", "supervisores")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mensaje")
    /**
     * javaObjectType selects the boxed Integer, so this adapter can return null. The primitive
     * Int::class.java adapter would reject a JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "supervisores")

    override fun toString(): String = "GeneratedJsonAdapter(IncidenteResponse)"

    override fun fromJson(reader: JsonReader): IncidenteResponse {
        var ok: Boolean? = null
        var mensaje: String? = null
        var supervisores: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    // There is no null check here, so "mensaje": null and a missing mensaje key
                    // both leave the field null.
                    mensaje = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    supervisores = nullableIntAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ok is the only required field. For example, {"mensaje":"x"} reads without error and then
        // throws missingProperty for ok here.
        if (ok == null) {
            throw Util.missingProperty("ok", "ok", reader)
        }
        var result = IncidenteResponse(ok, mensaje, supervisores)
        return result
    }

    /**
     * A null response throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: IncidenteResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value_.mensaje)
        writer.name("supervisores")
        nullableIntAdapter.toJson(writer, value_.supervisores)
        writer.endObject()
    }
}
