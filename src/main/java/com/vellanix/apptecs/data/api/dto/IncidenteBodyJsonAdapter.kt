/*
 * Converts IncidenteBody values to and from a JSON object with the keys id_reporte, categoria and
 * descripcion through Moshi. fromJson accepts the keys in any order, matches each name against the
 * options table and hands its value to a shared int or string adapter, skipping any key it does
 * not know. All three fields are required and non-null: a JSON null throws as soon as it is read,
 * and a missing key throws once the object has closed. toJson writes the three keys in a fixed
 * order and rejects a null value.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IncidenteBodyJsonAdapter(moshi: Moshi) : JsonAdapter<IncidenteBody>() {

    /**
     * The position of each name here is the index selectName returns, so the branches in fromJson
     * depend on this order: 0 is id_reporte, 1 is categoria and 2 is descripcion.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_reporte", "categoria", "descripcion")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id_reporte")
    /**
     * This one string adapter serves both categoria and descripcion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "categoria")

    override fun toString(): String = "GeneratedJsonAdapter(IncidenteBody)"

    override fun fromJson(reader: JsonReader): IncidenteBody {
        var id_reporte: Int? = null
        var categoria: String? = null
        var descripcion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name that is not in options, which sends the key to
            // the skip branch.
            when (reader.selectName(options)) {
                0 -> {
                    id_reporte = intAdapter.fromJson(reader)
                    if (id_reporte == null) {
                        throw Util.unexpectedNull("id_reporte", "id_reporte", reader)
                    }
                }
                1 -> {
                    categoria = stringAdapter.fromJson(reader)
                    if (categoria == null) {
                        throw Util.unexpectedNull("categoria", "categoria", reader)
                    }
                }
                2 -> {
                    descripcion = stringAdapter.fromJson(reader)
                    if (descripcion == null) {
                        throw Util.unexpectedNull("descripcion", "descripcion", reader)
                    }
                }
                -1 -> {
                    // The unknown name and its whole value, including nested objects, are consumed
                    // so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the loop, so a repeated key keeps its last value. For
        // example, {"categoria":"a","descripcion":"b"} gets through the loop and then fails here
        // on id_reporte.
        if (id_reporte == null) {
            throw Util.missingProperty("id_reporte", "id_reporte", reader)
        }
        if (categoria == null) {
            throw Util.missingProperty("categoria", "categoria", reader)
        }
        if (descripcion == null) {
            throw Util.missingProperty("descripcion", "descripcion", reader)
        }
        var result = IncidenteBody(id_reporte, categoria, descripcion)
        return result
    }

    /**
     * The adapter cannot write a null body itself; a caller that may pass null has to use the
     * nullSafe wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: IncidenteBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_reporte")
        intAdapter.toJson(writer, value_.id_reporte)
        writer.name("categoria")
        stringAdapter.toJson(writer, value_.categoria)
        writer.name("descripcion")
        stringAdapter.toJson(writer, value_.descripcion)
        writer.endObject()
    }
}
