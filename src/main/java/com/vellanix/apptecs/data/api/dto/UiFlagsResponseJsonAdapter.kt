/*
 * Converts UiFlagsResponse to and from a JSON object with the keys etapa1 and mapa_red. One
 * nullable Boolean adapter, created once, serves both fields. fromJson loops over the object's
 * names, fills locals, and builds the result after endObject. toJson always emits both names in
 * the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlin.collections.emptySet

class UiFlagsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UiFlagsResponse>() {
    /**
     * Position 0 maps to etapa1 and position 1 to mapa_red in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("etapa1", "mapa_red")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet<Annotation>(), "etapa1")

    override fun toString(): String = "GeneratedJsonAdapter(UiFlagsResponse)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UiFlagsResponse {
        var etapa1: Boolean? = null
        // Only this local is camelCase; the JSON key and the property are both mapa_red.
        var mapaRed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> etapa1 = nullableBooleanAdapter.fromJson(reader)
                1 -> mapaRed = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UiFlagsResponse(etapa1, mapaRed)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: UiFlagsResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("etapa1")
        nullableBooleanAdapter.toJson(writer, value.etapa1)
        writer.name("mapa_red")
        nullableBooleanAdapter.toJson(writer, value.mapa_red)
        writer.endObject()
    }
}
