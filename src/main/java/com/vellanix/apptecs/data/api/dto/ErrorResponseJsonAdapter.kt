/*
 * Reads and writes ErrorResponse as a JSON object with a single nullable "error" string, and skips
 * every other key on input.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "error",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ErrorResponse {
        var localReader: JsonReader = reader
        localReader.beginObject()
        var error: String? = null
        // A missing "error" key leaves error null, and a repeated key keeps its last value. No
        // presence mask is needed because the constructor always receives this single field.
        while (localReader.hasNext()) {
            when (localReader.selectName(options)) {
                0 -> error = nullableStringAdapter.fromJson(localReader)
                -1 -> {
                    // Unknown name, skip it.
                    localReader.skipName()
                    localReader.skipValue()
                }
            }
        }
        localReader.endObject()
        return ErrorResponse(
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The "error" name is written even when the value is null; the nullable adapter then
        // handles the null value.
        writer.beginObject()
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
