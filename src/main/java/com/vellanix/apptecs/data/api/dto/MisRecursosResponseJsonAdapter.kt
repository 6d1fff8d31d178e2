/*
 * Reads and writes the JSON for MisRecursosResponse by hand, matching the four known keys by
 * position in one options table and handing each value to a nested Moshi adapter. fromJson gathers
 * each field into a local variable, skips any key it does not know, and builds the response only
 * after the object closes, so keys may come in any order. Missing lists become empty lists, but a
 * list key sent as JSON null fails. toJson writes the same four keys back in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MisRecursosResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MisRecursosResponse>() {
    /**
     * The order of these names sets the indices that selectName returns (0 to 3), so it must match
     * the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("tecnico", "vehiculo", "mis_herramientas", "herramientas_vehiculo")

    private val nullableTecnicoPerfilDtoAdapter: JsonAdapter<TecnicoPerfilDto?> =
        moshi.adapter(TecnicoPerfilDto::class.java, emptySet(), "tecnico")

    private val nullableVehiculoRecursoDtoAdapter: JsonAdapter<VehiculoRecursoDto?> =
        moshi.adapter(VehiculoRecursoDto::class.java, emptySet(), "vehiculo")

    /**
     * One adapter serves both list keys, since mis_herramientas and herramientas_vehiculo share
     * the same element type.
     */
    private val listOfHerramientaAsignadaDtoAdapter: JsonAdapter<List<HerramientaAsignadaDto>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                HerramientaAsignadaDto::class.java,
            ),
            emptySet(),
            "mis_herramientas",
        )

    override fun toString(): String = "GeneratedJsonAdapter(MisRecursosResponse)"

    override fun fromJson(reader: JsonReader): MisRecursosResponse {
        reader.beginObject()
        var tecnico: TecnicoPerfilDto? = null
        var vehiculo: VehiculoRecursoDto? = null
        var mis_herramientas: List<HerramientaAsignadaDto>? = null
        var herramientas_vehiculo: List<HerramientaAsignadaDto>? = null
        // Locals start as null, so after the loop a null list means its key never appeared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tecnico = nullableTecnicoPerfilDtoAdapter.fromJson(reader)
                }

                1 -> {
                    vehiculo = nullableVehiculoRecursoDtoAdapter.fromJson(reader)
                }

                // Solo se usa el default cuando la clave está AUSENTE en el JSON.
                // Si viene explícito como `null` y el field es non-null, se lanza unexpectedNull.
                2 -> {
                    mis_herramientas =
                        listOfHerramientaAsignadaDtoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "mis_herramientas",
                                "mis_herramientas",
                                reader,
                            )
                }

                3 -> {
                    herramientas_vehiculo =
                        listOfHerramientaAsignadaDtoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "herramientas_vehiculo",
                                "herramientas_vehiculo",
                                reader,
                            )
                }

                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so the name is
                    // skipped first and then its value, whether that value is a scalar, an array
                    // or an object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"tecnico":null,"extra":1} yields a null tecnico, a null vehiculo and two
        // empty lists.
        return MisRecursosResponse(
            tecnico = tecnico,
            vehiculo = vehiculo,
            mis_herramientas = mis_herramientas ?: emptyList(),
            herramientas_vehiculo = herramientas_vehiculo ?: emptyList(),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: MisRecursosResponse?,
    ) {
        // Null is rejected here; writing a null response requires the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is named on each write, with its value delegated to the matching adapter.
        writer.beginObject()
        writer.name("tecnico")
        nullableTecnicoPerfilDtoAdapter.toJson(writer, value.tecnico)
        writer.name("vehiculo")
        nullableVehiculoRecursoDtoAdapter.toJson(writer, value.vehiculo)
        writer.name("mis_herramientas")
        listOfHerramientaAsignadaDtoAdapter.toJson(writer, value.mis_herramientas)
        writer.name("herramientas_vehiculo")
        listOfHerramientaAsignadaDtoAdapter.toJson(writer, value.herramientas_vehiculo)
        writer.endObject()
    }
}
