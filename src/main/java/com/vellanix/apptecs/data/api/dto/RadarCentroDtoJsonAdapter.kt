/*
 * Converts between JSON objects and RadarCentroDto, whose lat and lon are both required non-null
 * doubles. fromJson reads them into nullable locals and fails if either is JSON null or absent.
 * Because no defaults are involved, no mask or reflective constructor is needed.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RadarCentroDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RadarCentroDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "lat")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RadarCentroDto").append(')') }

  override fun fromJson(reader: JsonReader): RadarCentroDto {
    // Kept nullable only so that an absent key can be detected after the loop.
    var lat: Double? = null
    var lon: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for lat throws at once through unexpectedNull instead of being stored.
        0 -> {
          // lat
          lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        }
        1 -> {
          // lon
          lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so missingProperty throws with the property
    // name.
    return RadarCentroDto(
      lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
      lon = lon ?: throw Util.missingProperty("lon", "lon", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadarCentroDto?) {
    // Null input is rejected, and nullSafe() is needed to write JSON null.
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
