/*
 * Converts between JSON objects and HerramientaAsignadaDto with Moshi. fromJson reads fields by
 * name into locals and builds the DTO once the object closes, and toJson writes every property
 * back under the same names. Only "id" is required; the six text fields may be absent or null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HerramientaAsignadaDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HerramientaAsignadaDto>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson; for example, "categoria" is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "nombre",
        "serial",
        "observaciones",
        "categoria",
        "imagen_url",
        "fecha_revision")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id")

    /**
     * One adapter serves all six nullable text fields; "nombre" is only the field name it is
     * created with.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nombre")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("HerramientaAsignadaDto").append(')')
    }

    /**
     * Keys may arrive in any order, and a repeated key keeps its last value. A JSON null for "id"
     * fails at once through unexpectedNull, while a missing "id" fails only after endObject,
     * through missingProperty.
     */
    override fun fromJson(reader: JsonReader): HerramientaAsignadaDto {
        var id: Int? = null
        var nombre: String? = null
        var serial: String? = null
        var observaciones: String? = null
        var categoria: String? = null
        var imagen_url: String? = null
        var fecha_revision: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> nombre = nullableStringAdapter.fromJson(reader)
                2 -> serial = nullableStringAdapter.fromJson(reader)
                3 -> observaciones = nullableStringAdapter.fromJson(reader)
                4 -> categoria = nullableStringAdapter.fromJson(reader)
                5 -> imagen_url = nullableStringAdapter.fromJson(reader)
                6 -> fecha_revision = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Text fields that never appeared in the JSON are passed as null, so {"id":3} yields a DTO
        // with id 3 and every other field null.
        return HerramientaAsignadaDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            nombre = nombre,
            serial = serial,
            observaciones = observaciones,
            categoria = categoria,
            imagen_url = imagen_url,
            fecha_revision = fecha_revision,
        )
    }

    /**
     * A null DTO throws instead of being written as JSON null; callers that need null output wrap
     * the adapter with nullSafe(). Every property is written in declaration order, whether or not
     * it holds null.
     */
    override fun toJson(writer: JsonWriter, value_: HerramientaAsignadaDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("serial")
        nullableStringAdapter.toJson(writer, value_.serial)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.name("categoria")
        nullableStringAdapter.toJson(writer, value_.categoria)
        writer.name("imagen_url")
        nullableStringAdapter.toJson(writer, value_.imagen_url)
        writer.name("fecha_revision")
        nullableStringAdapter.toJson(writer, value_.fecha_revision)
        writer.endObject()
    }
}
