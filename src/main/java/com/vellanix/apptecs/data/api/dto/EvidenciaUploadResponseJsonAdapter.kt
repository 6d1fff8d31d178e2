/*
 * Reads and writes EvidenciaUploadResponse JSON with Moshi in the same way as the summary adapter.
 * Keys are matched by index, unknown ones are skipped, and the response is built only after the
 * object closes. ok is required and rejects null, while foto may be null or absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EvidenciaUploadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EvidenciaUploadResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "foto")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "foto")

    /**
     * 45 equals 21 for the prefix, 23 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("EvidenciaUploadResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): EvidenciaUploadResponse {
        var ok: Boolean? = null
        var foto: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                        reader)
                // This is a nullable adapter, so a JSON null or a missing key both leave foto null
                // without error.
                1 -> foto = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If ok never appeared, missingProperty throws instead of defaulting to false.
        return EvidenciaUploadResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            foto = foto
        )
    }

    override fun toJson(writer: JsonWriter, value_: EvidenciaUploadResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("foto")
        nullableStringAdapter.toJson(writer, value_.foto)
        writer.endObject()
    }
}
