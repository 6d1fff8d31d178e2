/*
 * Converts VisitaFotosDto to and from a JSON object keyed by its property names. fromJson collects
 * each recognised key into a local and skips unknown keys. After the object closes, it fills in
 * defaults for any key that never appeared. No key is required, but an explicit null is rejected
 * for obligatorias, tomadas and permite_sin_entrar; only sin_entrar accepts null. toJson writes
 * all four keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VisitaFotosDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VisitaFotosDto>() {

    /**
     * Indices 0 to 3 here are the branch numbers in fromJson, so this order must match the when
     * branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "obligatorias",
            "tomadas",
            "sin_entrar",
            "permite_sin_entrar"
        )

    private val listOfFotoVisitaDtoAdapter =
        moshi.adapter<List<FotoVisitaDto>>(
            Types.newParameterizedType(
                List::class.java,
                FotoVisitaDto::class.java
            ),
            emptySet(),
            "obligatorias"
        )

    private val listOfStringAdapter =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(),
            "tomadas"
        )

    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "sin_entrar")

    private val booleanAdapter =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "permite_sin_entrar")

    override fun toString(): String = "GeneratedJsonAdapter(VisitaFotosDto)"

    override fun fromJson(reader: JsonReader): VisitaFotosDto {
        // Kept nullable so that absent keys can be told apart from received values and replaced
        // with defaults after the loop.
        var obligatorias: List<FotoVisitaDto>? = null
        var tomadas: List<String>? = null
        var sinEntrar: String? = null
        var permiteSinEntrar: Boolean? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> obligatorias =
                    listOfFotoVisitaDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "obligatorias",
                            "obligatorias",
                            reader
                        )

                1 -> tomadas =
                    listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "tomadas",
                            "tomadas",
                            reader
                        )

                2 -> sinEntrar =
                    nullableStringAdapter.fromJson(reader)

                // An explicit null fails here instead of falling back to true; only an absent key
                // gets the default.
                3 -> permiteSinEntrar =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "permite_sin_entrar",
                            "permite_sin_entrar",
                            reader
                        )

                -1 -> {
                    // Unknown keys are skipped together with their whole value, so extra fields do
                    // not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Example: {"tomadas":["a"],"extra":1} reaches here with only tomadas set, giving empty
        // obligatorias, null sin_entrar and permite_sin_entrar true. These fallbacks repeat the
        // data class defaults and must change along with them.
        reader.endObject()

        // Absent properties fall back to the data class defaults
        return VisitaFotosDto(
            obligatorias ?: emptyList(),
            tomadas ?: emptyList(),
            sinEntrar,
            permiteSinEntrar ?: true
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: VisitaFotosDto?
    ) {
        if (value_ == null) {
            // A null top-level value is refused; wrap this adapter with nullSafe() to write a JSON
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("obligatorias")
        listOfFotoVisitaDtoAdapter.toJson(writer, value_.obligatorias)

        writer.name("tomadas")
        listOfStringAdapter.toJson(writer, value_.tomadas)

        writer.name("sin_entrar")
        // A null sin_entrar may be written as null or dropped, depending on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.sin_entrar)

        writer.name("permite_sin_entrar")
        booleanAdapter.toJson(writer, value_.permite_sin_entrar)

        writer.endObject()
    }
}
