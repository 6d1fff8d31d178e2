/*
 * Converts the "servicio" coordinates object to and from MapaServicioDto, reading keys in any
 * order and skipping unknown ones. No key is required: a field that is absent or null stays null,
 * so an empty object gives a DTO with all three fields null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ## MapaServicioDtoJsonAdapter
 *
 * Moshi adapter para coordenadas del servicio.
 * Campos: lat, lon y direccion, todos opcionales.
 */
@OptIn(ExperimentalStdlibApi::class)
class MapaServicioDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapaServicioDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon", "direccion")

    /**
     * One nullable Double adapter serves both "lat" and "lon", because both fields share the type.
     */
    private val nullableDoubleAdapter = moshi.adapter<Double>(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "direccion")

    override fun toString(): String = "GeneratedJsonAdapter(MapaServicioDto)"

    override fun fromJson(reader: JsonReader): MapaServicioDto {
        var lat: Double? = null
        var lon: Double? = null
        var direccion: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> lat = nullableDoubleAdapter.fromJson(reader)
                1 -> lon = nullableDoubleAdapter.fromJson(reader)
                2 -> direccion = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unknown name unread, so the name and its value are both
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return MapaServicioDto(lat, lon, direccion)
    }

    /**
     * Writes all three keys in a fixed order, passing nulls to the adapters; a null DTO throws
     * instead.
     */
    override fun toJson(writer: JsonWriter, value_: MapaServicioDto?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value_.direccion)
        writer.endObject()
    }
}
