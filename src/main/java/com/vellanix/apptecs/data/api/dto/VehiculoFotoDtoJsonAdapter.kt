/*
 * Converts VehiculoFotoDto to and from JSON. The "url" key is required and non-null, while
 * "posicion" and "descripcion" may be null or missing. fromJson collects the fields, skipping
 * unknown keys, and then calls the constructor directly because no property has a default to fill
 * in. A null url fails as soon as it is read, and an absent url fails after the object is closed,
 * each with a Moshi exception naming the property.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VehiculoFotoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VehiculoFotoDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "posicion", "descripcion")

    /**
     * This adapter can still return null for a JSON null, which fromJson rejects for url.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "posicion")

    override fun toString(): String = "GeneratedJsonAdapter(VehiculoFotoDto)"

    override fun fromJson(reader: JsonReader): VehiculoFotoDto {
        // The field is held as nullable while reading so that a missing url can be detected once
        // the object ends.
        var url: String? = null
        var posicion: String? = null
        var descripcion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }
                1 -> {
                    posicion = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    descripcion = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // A missing posicion or descripcion simply stays null, so {"url":"x"} yields both as null.
        return VehiculoFotoDto(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            posicion = posicion,
            descripcion = descripcion,
        )
    }

    /**
     * On write, url goes through the non-null adapter and the other two fields through the
     * nullable one.
     */
    override fun toJson(writer: JsonWriter, value_: VehiculoFotoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("posicion")
        nullableStringAdapter.toJson(writer, value_.posicion)
        writer.name("descripcion")
        nullableStringAdapter.toJson(writer, value_.descripcion)
        writer.endObject()
    }
}
