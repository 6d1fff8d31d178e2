/*
 * Converts between a JSON object holding "lat" and "lon" and PinDto, using one Double adapter for
 * both keys. Both keys are required. With no defaults to apply, no mask is kept, and PinDto is
 * built directly once the object ends.
 */
package com.vellanix.apptecs.data.api.dto

// ⚠️ Generado por Moshi (codegen) — NO editar a mano.
@Suppress("unused")
class PinDtoJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<PinDto>() {
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("lat",
            "lon")

    private val doubleAdapter: com.squareup.moshi.JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "lat")


    override fun toString(): kotlin.String = "GeneratedJsonAdapter(" + "PinDto" + ")"


    /**
     * Keys may come in either order, and unknown keys are skipped. A JSON null for either
     * coordinate throws while reading, and a key that never appeared throws after endObject, so a
     * partial object never yields a PinDto.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): PinDto {
        var lat: Double? = null
        var lon: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    lat = doubleAdapter.fromJson(reader)
                            ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lat", "lat", reader)
                1 ->
                    lon = doubleAdapter.fromJson(reader)
                            ?: throw com.squareup.moshi.internal.Util.unexpectedNull("lon", "lon", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so the name is skipped
                    // before its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PinDto(
            lat = lat ?: throw com.squareup.moshi.internal.Util.missingProperty("lat", "lat", reader),
            lon = lon ?: throw com.squareup.moshi.internal.Util.missingProperty("lon", "lon", reader)
        )
    }


    /**
     * Writes both keys, "lat" then "lon"; a null value_ throws instead.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PinDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        doubleAdapter.toJson(writer, value_.lon)
        writer.endObject()
    }
}
