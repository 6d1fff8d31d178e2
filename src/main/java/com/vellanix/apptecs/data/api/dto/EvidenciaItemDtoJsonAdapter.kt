/*
 * Converts between JSON objects and EvidenciaItemDto with Moshi's streaming reader and writer.
 * Delegate adapters taken from the Moshi instance handle the string, boolean and optional string
 * values. fromJson collects each matched key into a local and checks for nulls and absent keys
 * before building the DTO. toJson writes all five fields in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EvidenciaItemDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EvidenciaItemDto>() {

    /**
     * Positions here are the indices that selectName returns to the when branches in fromJson: 0
     * for "campo" through 4 for "foto", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "campo", "label", "requerido", "completado", "foto"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "campo"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(), "requerido"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "foto"
    )

    /**
     * Capacity 38 is the exact length of the result: 21 characters for the prefix, 16 for the type
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("EvidenciaItemDto")
            append(')')
        }

    override fun fromJson(reader: JsonReader): EvidenciaItemDto {
        var campo: String? = null
        var label: String? = null
        var requerido: Boolean? = null
        var completado: Boolean? = null
        var foto: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for campo, label, requerido or completado throws right
                // away; if a key repeats, the last value read wins.
                0 -> campo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("campo", "campo", reader)
                1 -> label = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("label", "label", reader)
                2 -> requerido = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("requerido", "requerido", reader)
                3 -> completado = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("completado", "completado", reader)
                // foto accepts null and may be absent, in which case it stays null.
                4 -> foto = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are discarded along with their whole value, so extra fields do
                    // not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields whose key never appeared throw a missing-property error here, after
        // endObject has consumed the closing brace.
        return EvidenciaItemDto(
            campo = campo ?: throw Util.missingProperty("campo", "campo", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader),
            requerido = requerido ?: throw Util.missingProperty("requerido", "requerido", reader),
            completado = completado ?: throw Util.missingProperty("completado", "completado", reader),
            foto = foto
        )
    }

    override fun toJson(writer: JsonWriter, value: EvidenciaItemDto?) {
        // Null is rejected rather than written; wrap this adapter with nullSafe to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("campo")
        stringAdapter.toJson(writer, value.campo)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("requerido")
        booleanAdapter.toJson(writer, value.requerido)
        writer.name("completado")
        booleanAdapter.toJson(writer, value.completado)
        writer.name("foto")
        nullableStringAdapter.toJson(writer, value.foto)
        writer.endObject()
    }
}
