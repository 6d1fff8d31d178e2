/*
 * Converts between JSON objects and MapaDropDto with Moshi, using the keys id, nombre, coords and
 * longitud_m. fromJson walks the object once, matches each key against the options table and hands
 * its value to one of the per-type adapters built in the constructor; keys not in the table are
 * skipped with their values. Only id is required, and both a JSON null and an absent id throw,
 * while the other three may be null or missing. toJson writes the four names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapaDropDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MapaDropDto>() {
    /**
     * Positions in this list are the numbers the when in fromJson matches (0 id, 1 nombre, 2
     * coords, 3 longitud_m), so reordering it without changing the branches would send values to
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "coords", "longitud_m")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nombre")
    /**
     * Built for a list of lists of boxed Double, e.g. [[1.0, 2.0], [3.0, 4.0]]; the length of each
     * inner list is not checked.
     */
    private val nullableListOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Double::class.javaObjectType)), emptySet(), "coords")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "longitud_m")

    override fun toString(): String = "GeneratedJsonAdapter(MapaDropDto)"

    override fun fromJson(reader: JsonReader): MapaDropDto {
        reader.beginObject()
        var id: Int? = null
        var nombre: String? = null
        var coords: List<List<Double>>? = null
        var longitud_m: Double? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null id fails here with unexpectedNull, while an absent id is
                // caught only after the loop by missingProperty.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> nombre = nullableStringAdapter.fromJson(reader)
                2 -> coords = nullableListOfListOfDoubleAdapter.fromJson(reader)
                3 -> longitud_m = nullableDoubleAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return MapaDropDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            nombre = nombre,
            coords = coords,
            longitud_m = longitud_m
        )
    }

    override fun toJson(writer: JsonWriter, value: MapaDropDto?) {
        // Null is rejected rather than written as JSON null, so callers that need nullable output
        // wrap the adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value.id)
        writer.name("nombre"); nullableStringAdapter.toJson(writer, value.nombre)
        writer.name("coords"); nullableListOfListOfDoubleAdapter.toJson(writer, value.coords)
        writer.name("longitud_m"); nullableDoubleAdapter.toJson(writer, value.longitud_m)
        writer.endObject()
    }
}
