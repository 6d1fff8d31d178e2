/*
 * Converts GpsBatchBody to and from a JSON object with a single "puntos" array, decoding each
 * element with the GpsPuntoDto adapter Moshi supplies. The property has no default, so fromJson
 * builds the object directly, with no mask or reflection.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GpsBatchBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GpsBatchBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("puntos")

  private val listOfGpsPuntoDtoAdapter: JsonAdapter<List<GpsPuntoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GpsPuntoDto::class.java), emptySet(),
      "puntos")

  /**
   * 34 is the exact length of "GeneratedJsonAdapter(GpsBatchBody)".
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GpsBatchBody").append(')') }

  override fun fromJson(reader: JsonReader): GpsBatchBody {
    var puntos: List<GpsPuntoDto>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // "puntos" is required: a JSON null throws at this read, and an absent key throws when the
        // object is built; unknown keys are skipped.
        0 -> puntos = listOfGpsPuntoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puntos",
            "puntos", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GpsBatchBody(
        puntos = puntos ?: throw Util.missingProperty("puntos", "puntos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GpsBatchBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("puntos")
    listOfGpsPuntoDtoAdapter.toJson(writer, value_.puntos)
    writer.endObject()
  }
}
