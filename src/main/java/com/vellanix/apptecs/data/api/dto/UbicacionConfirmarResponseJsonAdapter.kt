/*
 * Converts UbicacionConfirmarResponse to and from a JSON object with the keys ok, error and msg.
 * The Boolean and String adapters are fetched from Moshi once, at construction. fromJson reads
 * each known key into a local variable and builds the object only after the closing brace. toJson
 * writes all three names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlin.collections.emptySet

class UbicacionConfirmarResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UbicacionConfirmarResponse>() {
    /**
     * Indexes 0, 1 and 2 here must match the branches in fromJson, so reordering these names would
     * put values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "error", "msg")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet<Annotation>(), "ok")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(UbicacionConfirmarResponse)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UbicacionConfirmarResponse {
        // A key missing from the JSON leaves its field null, and a repeated key keeps its last
        // value.
        var ok: Boolean? = null
        var error: String? = null
        var msg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok = nullableBooleanAdapter.fromJson(reader)
                1 -> error = nullableStringAdapter.fromJson(reader)
                2 -> msg = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UbicacionConfirmarResponse(ok, error, msg)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: UbicacionConfirmarResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value.ok)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.endObject()
    }
}
