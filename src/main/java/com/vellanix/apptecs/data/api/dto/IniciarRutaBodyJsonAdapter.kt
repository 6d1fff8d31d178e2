/*
 * Converts IniciarRutaBody to and from a JSON object with a single integer key, id_reporte.
 * fromJson walks the object's names through options and reads the matching value with intAdapter.
 * It builds the body only after the object is closed. toJson writes the same key back through the
 * same adapter, which is built once from the Moshi instance passed in.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IniciarRutaBodyJsonAdapter(moshi: Moshi) : JsonAdapter<IniciarRutaBody>() {

    @Suppress("UNCHECKED_CAST")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType as Class<Int>, emptySet(), "id_reporte")

    private val options: JsonReader.Options = JsonReader.Options.of("id_reporte")

    override fun toString(): String = "GeneratedJsonAdapter(IniciarRutaBody)"

    override fun fromJson(reader: JsonReader): IniciarRutaBody {
        var id_reporte: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id_reporte is rejected here, and if the key repeats, the last
                // value read wins.
                0 -> id_reporte = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id_reporte", "id_reporte", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Reaching this point without ever seeing the key, as with {}, throws the missing-property
        // error.
        return IniciarRutaBody(
            id_reporte = id_reporte
                ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: IniciarRutaBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_reporte")
        intAdapter.toJson(writer, value_.id_reporte)
        writer.endObject()
    }
}
