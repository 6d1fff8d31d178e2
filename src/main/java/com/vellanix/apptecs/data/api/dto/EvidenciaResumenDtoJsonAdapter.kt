/*
 * Converts EvidenciaResumenDto to and from JSON with Moshi. fromJson matches each key against the
 * options table by index and keeps each value in a local nullable holder. The DTO is built only
 * after the whole object is read, so key order does not matter. Required fields fail on an
 * explicit null or when the key is absent, while faltantes accepts both. toJson writes the seven
 * keys in a fixed order through the same three shared adapters.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EvidenciaResumenDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EvidenciaResumenDto>() {
    /**
     * Names here must keep this order, because selectName returns the position and the when
     * branches below use 0 to 6 to pick the field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total_obligatorias",
            "completadas_obligatorias", "total_items", "completados_total", "faltantes",
            "firma_ok", "completo")

    /**
     * One Int adapter serves all four count fields, although the label names only the first.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "total_obligatorias")

    /**
     * Built from a parameterized type for List<String>, since the class token alone loses the
     * element type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "faltantes")

    /**
     * Shared by firma_ok and completo.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "firma_ok")

    /**
     * Capacity 41 is the exact length: 21 for the prefix with its parenthesis, 19 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("EvidenciaResumenDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EvidenciaResumenDto {
        // Each holder stays null until its key is read, which is how absent keys are told apart at
        // the end.
        var totalOblig: Int? = null
        var doneOblig: Int? = null
        var totalItems: Int? = null
        var doneTotal: Int? = null
        var faltantes: List<String>? = null
        var firmaOk: Boolean? = null
        var completo: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice is assigned again, so the last value wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here with unexpectedNull,
                // before the object is finished.
                0 -> totalOblig = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("total_obligatorias", "total_obligatorias", reader)
                1 -> doneOblig = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("completadas_obligatorias", "completadas_obligatorias",
                    reader)
                2 -> totalItems = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("total_items", "total_items", reader)
                3 -> doneTotal = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("completados_total", "completados_total", reader)
                // There is no null check here, so a null or missing faltantes reaches the DTO as
                // null.
                4 -> faltantes = listOfStringAdapter.fromJson(reader)
                5 -> firmaOk = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("firma_ok", "firma_ok", reader)
                6 -> completo = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("completo", "completo", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value still follows the skipped name and must be consumed too, whatever
                    // its type, including nested objects or arrays.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the required-field checks below run only after every key
        // has been seen.
        reader.endObject()
        // A required field whose key never appeared throws missingProperty; for example, an object
        // without completo fails even if the other six keys are valid.
        return EvidenciaResumenDto(
            total_obligatorias = totalOblig ?: throw Util.missingProperty("total_obligatorias",
                    "total_obligatorias", reader),
            completadas_obligatorias = doneOblig ?: throw
                    Util.missingProperty("completadas_obligatorias", "completadas_obligatorias",
                    reader),
            total_items = totalItems ?: throw Util.missingProperty("total_items", "total_items",
                    reader),
            completados_total = doneTotal ?: throw Util.missingProperty("completados_total",
                    "completados_total", reader),
            faltantes = faltantes,
            firma_ok = firmaOk ?: throw Util.missingProperty("firma_ok", "firma_ok", reader),
            completo = completo ?: throw Util.missingProperty("completo", "completo", reader)
        )
    }

    /**
     * Refuses null directly, so callers that need null output wrap the adapter with nullSafe(), as
     * the message says.
     */
    override fun toJson(writer: JsonWriter, value_: EvidenciaResumenDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table, each through its shared type
        // adapter.
        writer.beginObject()
        writer.name("total_obligatorias")
        intAdapter.toJson(writer, value_.total_obligatorias)
        writer.name("completadas_obligatorias")
        intAdapter.toJson(writer, value_.completadas_obligatorias)
        writer.name("total_items")
        intAdapter.toJson(writer, value_.total_items)
        writer.name("completados_total")
        intAdapter.toJson(writer, value_.completados_total)
        writer.name("faltantes")
        listOfStringAdapter.toJson(writer, value_.faltantes)
        writer.name("firma_ok")
        booleanAdapter.toJson(writer, value_.firma_ok)
        writer.name("completo")
        booleanAdapter.toJson(writer, value_.completo)
        writer.endObject()
    }
}
