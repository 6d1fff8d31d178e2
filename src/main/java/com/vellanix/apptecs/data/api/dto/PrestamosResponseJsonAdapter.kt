/*
 * Reads and writes the loans list response, a JSON object with a prestamos array and a total
 * count. fromJson accepts the two keys in any order and skips unknown ones. Neither field has a
 * default, so it calls the constructor directly. The list adapter obtained from Moshi parses each
 * element with whatever adapter Moshi supplies for PrestamoDto.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PrestamosResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PrestamosResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("prestamos", "total")

    private val listOfPrestamoDtoAdapter: JsonAdapter<List<PrestamoDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PrestamoDto::class.java),
        emptySet(), "prestamos")

    /**
     * This is a primitive int adapter, so total can never hold null and a JSON null is rejected
     * below.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "total")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PrestamosResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PrestamosResponse {
        var prestamos: List<PrestamoDto>? = null
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A null array or a null total throws immediately. A key that never appears is
                // reported only after endObject, when the constructor arguments are checked.
                0 -> prestamos = listOfPrestamoDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("prestamos", "prestamos", reader)
                1 -> total = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("total", "total", reader)
            }
        }
        reader.endObject()
        return PrestamosResponse(
            prestamos = prestamos ?: throw Util.missingProperty("prestamos", "prestamos", reader),
            total = total ?: throw Util.missingProperty("total", "total", reader),
        )
    }

    /**
     * prestamos is written before total, and a null response must first be wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: PrestamosResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("prestamos")
        listOfPrestamoDtoAdapter.toJson(writer, value_.prestamos)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
