/*
 * Converts MapaNapDto to and from a JSON object, matching keys by their index in options and
 * skipping unknown ones. fromJson holds each value in a nullable local while reading and builds
 * the object only after endObject, so a missing required field is reported once the whole object
 * is read; toJson writes all six keys in a fixed order. The delegate adapters come from the Moshi
 * instance once, at construction.
 */
package com.vellanix.apptecs.data.api.dto

class MapaNapDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<MapaNapDto>() {

    /**
     * Key order sets the indices selectName returns, so the when branches in fromJson must stay
     * aligned with it.
     */
    private val options = com.squareup.moshi.JsonReader.Options.of("id", "nombre", "lat", "lon", "ptos", "disp")
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "nombre")
    private val doubleAdapter = moshi.adapter<Double>(Double::class.java, emptySet(), "lat")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): MapaNapDto? {
        var id: Int? = null
        var nombre: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var ptos: Int? = null
        var disp: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value; a null from the adapter for any
                // field but nombre throws at once.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> nombre = stringAdapter.fromJson(reader)
                2 -> lat = doubleAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lat", "lat", reader)
                3 -> lon = doubleAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lon", "lon", reader)
                4 -> ptos = intAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("ptos", "ptos", reader)
                5 -> disp = intAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("disp", "disp", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Required fields are checked in argument order, so id is reported first when several are
        // missing; an object with id, lat, lon and ptos but no disp throws for disp.
        return MapaNapDto(
            id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
            nombre = nombre,
            lat = lat ?: throw com.squareup.moshi.internal.Util.missingProperty("lat", "lat", reader),
            lon = lon ?: throw com.squareup.moshi.internal.Util.missingProperty("lon", "lon", reader),
            ptos = ptos ?: throw com.squareup.moshi.internal.Util.missingProperty("ptos", "ptos", reader),
            disp = disp ?: throw com.squareup.moshi.internal.Util.missingProperty("disp", "disp", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MapaNapDto?) {
        // Null cannot be written; wrap this adapter with nullSafe to allow it.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id").also { intAdapter.toJson(writer, value_.id) }
        writer.name("nombre").also { stringAdapter.toJson(writer, value_.nombre) }
        writer.name("lat").also { doubleAdapter.toJson(writer, value_.lat) }
        writer.name("lon").also { doubleAdapter.toJson(writer, value_.lon) }
        writer.name("ptos").also { intAdapter.toJson(writer, value_.ptos) }
        writer.name("disp").also { intAdapter.toJson(writer, value_.disp) }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapaNapDto)"
}
