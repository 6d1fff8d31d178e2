/*
 * Converts MapaNodoDto to and from a JSON object, matching keys by their index in options and
 * skipping unknown ones. fromJson collects values while reading and constructs the object after
 * endObject, failing if lat or lon is null or absent; toJson writes the three keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

class MapaNodoDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<MapaNodoDto>() {

    /**
     * Indices 0, 1 and 2 here must match the when branches in fromJson.
     */
    private val options = com.squareup.moshi.JsonReader.Options.of("nombre", "lat", "lon")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "nombre")
    private val doubleAdapter = moshi.adapter<Double>(Double::class.java, emptySet(), "lat")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): MapaNodoDto? {
        var nombre: String? = null
        var lat: Double? = null
        var lon: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // nombre may be null or missing; a repeated key keeps its last value.
                0 -> nombre = stringAdapter.fromJson(reader)
                1 -> lat = doubleAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lat", "lat", reader)
                2 -> lon = doubleAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lon", "lon", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // lat is checked before lon, so an object lacking both reports lat.
        return MapaNodoDto(
            nombre = nombre,
            lat = lat ?: throw com.squareup.moshi.internal.Util.missingProperty("lat", "lat", reader),
            lon = lon ?: throw com.squareup.moshi.internal.Util.missingProperty("lon", "lon", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MapaNodoDto?) {
        // Writing a null value throws; wrap with nullSafe to allow it.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("nombre").also { stringAdapter.toJson(writer, value_.nombre) }
        writer.name("lat").also { doubleAdapter.toJson(writer, value_.lat) }
        writer.name("lon").also { doubleAdapter.toJson(writer, value_.lon) }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapaNodoDto)"
}
