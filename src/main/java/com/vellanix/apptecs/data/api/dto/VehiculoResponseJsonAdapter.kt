/*
 * Moshi adapter between JSON objects and VehiculoResponse that maps five keys one-to-one onto
 * nullable string properties through a single shared String adapter. fromJson collects values in
 * local variables and calls the constructor once the object closes. toJson writes the same five
 * keys in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VehiculoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VehiculoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("vehiculo", "placas", "marca",
      "modelo", "color")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "vehiculo")

  /**
   * Capacity 38 is exact: the 21-character prefix, 16 characters of the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("VehiculoResponse").append(')')
    }

  /**
   * No field is required, so an empty object {} yields a VehiculoResponse with all five properties
   * null, and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): VehiculoResponse {
    var vehiculo: String? = null
    var placas: String? = null
    var marca: String? = null
    var modelo: String? = null
    var color: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Branch numbers are positions in options, so reordering that list means renumbering these
      // branches.
      when (reader.selectName(options)) {
        0 -> vehiculo = nullableStringAdapter.fromJson(reader)
        1 -> placas = nullableStringAdapter.fromJson(reader)
        2 -> marca = nullableStringAdapter.fromJson(reader)
        3 -> modelo = nullableStringAdapter.fromJson(reader)
        4 -> color = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VehiculoResponse(
        vehiculo = vehiculo,
        placas = placas,
        marca = marca,
        modelo = modelo,
        color = color,
    )
  }

  /**
   * A null value throws rather than being written; null properties go out as JSON null, subject to
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: VehiculoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vehiculo")
    nullableStringAdapter.toJson(writer, value_.vehiculo)
    writer.name("placas")
    nullableStringAdapter.toJson(writer, value_.placas)
    writer.name("marca")
    nullableStringAdapter.toJson(writer, value_.marca)
    writer.name("modelo")
    nullableStringAdapter.toJson(writer, value_.modelo)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.endObject()
  }
}
