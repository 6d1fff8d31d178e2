/*
 * Converts FirmaUploadResponse to and from the JSON keys ok, firma, url and instalacion. The
 * constructor has no defaults, so fromJson needs no mask or reflective constructor. It collects
 * the values, skips unknown keys, checks that ok was supplied, and calls the constructor directly.
 * toJson writes the four properties in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FirmaUploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FirmaUploadResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("ok", "firma", "url", "instalacion")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ok")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "firma")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "instalacion")

    override fun fromJson(reader: JsonReader): FirmaUploadResponse? {
        reader.beginObject()
        // Held as nullable so that a missing ok can be told apart from one that was read.
        var ok: Boolean? = null
        var firma: String? = null
        var url: String? = null
        var instalacion: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the Boolean adapter yields null, the read stops with unexpectedNull
                    // instead of storing a null ok.
                    ok = booleanAdapter.fromJson(reader) ?: run {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                // The three optional fields stay null when they are absent or given as JSON null.
                1 -> { firma = nullableStringAdapter.fromJson(reader) }
                2 -> { url = nullableStringAdapter.fromJson(reader) }
                3 -> { instalacion = nullableBooleanAdapter.fromJson(reader) }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Input such as {"firma":"a"} ends here with missingProperty, because ok never appeared.
        if (ok == null) throw Util.missingProperty("ok", "ok", reader)

        return FirmaUploadResponse(ok, firma, url, instalacion)
    }

    override fun toJson(writer: JsonWriter, value: FirmaUploadResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.name("firma")
        nullableStringAdapter.toJson(writer, value.firma)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("instalacion")
        nullableBooleanAdapter.toJson(writer, value.instalacion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FirmaUploadResponse)"
}
