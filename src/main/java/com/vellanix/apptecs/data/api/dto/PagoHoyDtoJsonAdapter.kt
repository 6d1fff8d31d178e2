/*
 * Reads and writes PagoHoyDto as a JSON object with five keys, using three Moshi adapters created
 * once per instance. fromJson gathers values into locals as keys arrive in any order and skips
 * unknown keys. It then calls the primary constructor directly, with no mask or reflection. toJson
 * emits all five keys in the order of options.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PagoHoyDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PagoHoyDto>() {
    /**
     * Positions 0 to 4 in this list are the cases of the when in fromJson, so the order must
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "medio", "monto",
            "fecha", "n_operacion")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "medio")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "monto")

    override fun fromJson(reader: JsonReader): PagoHoyDto {
        var id: Int? = null
        var medio: String? = null
        var monto: Double? = null
        var fecha: String? = null
        var n_operacion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // id and monto are non-null: a JSON null throws unexpectedNull at once, while an
                // absent key throws missingProperty only after endObject.
                0 -> id = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> medio = nullableStringAdapter.fromJson(reader)
                2 -> monto = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("monto", "monto", reader)
                3 -> fecha = nullableStringAdapter.fromJson(reader)
                4 -> n_operacion = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Unlike PagoClipDtoJsonAdapter there is no mask or reflective constructor, since every
        // property is passed explicitly.
        return PagoHoyDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            medio = medio,
            monto = monto ?: throw Util.missingProperty("monto", "monto", reader),
            fecha = fecha,
            n_operacion = n_operacion,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PagoHoyDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("medio")
        nullableStringAdapter.toJson(writer, value_.medio)
        writer.name("monto")
        doubleAdapter.toJson(writer, value_.monto)
        writer.name("fecha")
        nullableStringAdapter.toJson(writer, value_.fecha)
        writer.name("n_operacion")
        nullableStringAdapter.toJson(writer, value_.n_operacion)
        writer.endObject()
    }

    /**
     * 32 is exactly the length of GeneratedJsonAdapter(PagoHoyDto): 21 + 10 + 1.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PagoHoyDto").append(')')
    }
}
