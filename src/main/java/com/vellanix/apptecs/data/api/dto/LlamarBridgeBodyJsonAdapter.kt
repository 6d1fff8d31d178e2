/*
 * Reads and writes the one-field bridge request body, {"id_reporte": n}, through Moshi's Int
 * adapter. fromJson skips every other key and throws when id_reporte is missing or null. toJson
 * always writes exactly that one key.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LlamarBridgeBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LlamarBridgeBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id_reporte")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id_reporte")

    /**
     * 38 is the exact length of the resulting text, so the builder needs no resizing.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("LlamarBridgeBody").append(')') }

    override fun fromJson(reader: JsonReader): LlamarBridgeBody {
        var idReporte: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected here, and a fractional number such as 3.5 also makes the
                // Int adapter throw.
                0 -> idReporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
                    "id_reporte", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If id_reporte appears twice, the last value wins.
        return LlamarBridgeBody(
            id_reporte = idReporte ?: throw Util.missingProperty("id_reporte", "id_reporte",
                reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: LlamarBridgeBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_reporte")
        intAdapter.toJson(writer, value.id_reporte)
        writer.endObject()
    }
}
