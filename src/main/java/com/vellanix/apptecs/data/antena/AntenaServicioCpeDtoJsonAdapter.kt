/*
 * Converts JSON objects to AntenaServicioCpeDto and back, using Moshi's streaming API. fromJson
 * maps each known key to a local through one of three per-type adapters and ignores other keys.
 * Every property is nullable and has no default, so missing or null values simply become null and
 * the constructor is called directly. toJson writes the six keys in the order of options.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AntenaServicioCpeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AntenaServicioCpeDto>() {
    /**
     * selectName returns indices in this order, so the list must stay in step with the numbered
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_equipo", "mac", "ip", "modelo", "marca", "ganancia")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "id_equipo")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "mac")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "ganancia")

    override fun toString(): String = "GeneratedJsonAdapter(AntenaServicioCpeDto)"

    override fun fromJson(reader: JsonReader): AntenaServicioCpeDto {
        var idEquipoInt: Int? = null
        var macStr: String? = null
        var ipStr: String? = null
        var modeloStr: String? = null
        var marcaStr: String? = null
        var gananciaDouble: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value; ganancia is read as a Double, so an
                // integer JSON number such as 12 yields 12.0.
                0 -> idEquipoInt = nullableIntAdapter.fromJson(reader)
                1 -> macStr = nullableStringAdapter.fromJson(reader)
                2 -> ipStr = nullableStringAdapter.fromJson(reader)
                3 -> modeloStr = nullableStringAdapter.fromJson(reader)
                4 -> marcaStr = nullableStringAdapter.fromJson(reader)
                5 -> gananciaDouble = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No key is required: an empty object {} gives a DTO with all six properties null.
        return AntenaServicioCpeDto(
            id_equipo = idEquipoInt,
            mac = macStr,
            ip = ipStr,
            modelo = modeloStr,
            marca = marcaStr,
            ganancia = gananciaDouble
        )
    }

    override fun toJson(writer: JsonWriter, value_: AntenaServicioCpeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_equipo")
        nullableIntAdapter.toJson(writer, value_.id_equipo)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("ip")
        nullableStringAdapter.toJson(writer, value_.ip)
        writer.name("modelo")
        nullableStringAdapter.toJson(writer, value_.modelo)
        writer.name("marca")
        nullableStringAdapter.toJson(writer, value_.marca)
        writer.name("ganancia")
        nullableDoubleAdapter.toJson(writer, value_.ganancia)
        writer.endObject()
    }
}
