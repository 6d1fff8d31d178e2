/*
 * Converts SolicitarCorteBody to and from a JSON object with a single observaciones key, using a
 * nullable String adapter. Reading ignores every other key, and a missing key leaves observaciones
 * null. Because of this, the primary constructor is always used and no default mask is needed.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SolicitarCorteBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SolicitarCorteBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("observaciones")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "observaciones")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SolicitarCorteBody").append(')')
    }

    override fun fromJson(reader: JsonReader): SolicitarCorteBody {
        var observaciones: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // Index 0 matches the single entry in options, and an explicit JSON null is
                // accepted and stored as null.
                0 -> observaciones = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SolicitarCorteBody(
            observaciones = observaciones,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SolicitarCorteBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key is always written, but when the value is null, whether it appears in the output
        // depends on the writer's serializeNulls setting.
        writer.name("observaciones")
        this.nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.endObject()
    }
}
