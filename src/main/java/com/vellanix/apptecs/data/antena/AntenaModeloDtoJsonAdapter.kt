/*
 * Converts AntenaModeloDto to and from a JSON object with Moshi, using nullable String and Double
 * adapters. Neither field is required, so missing or null values stay null. fromJson matches names
 * by index against the options table and skips unknown keys.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AntenaModeloDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AntenaModeloDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nombre", "ganancia")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  /**
   * Double::class.javaObjectType asks for the boxed Double, so a JSON null can come back as null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "ganancia")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AntenaModeloDto").append(')') }

  public override fun fromJson(reader: JsonReader): AntenaModeloDto {
    var nombre: String? = null
    var ganancia: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> nombre = this.nullableStringAdapter.fromJson(reader)
        1 -> ganancia = this.nullableDoubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed along with their values, so the loop continues past them.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AntenaModeloDto(
        nombre = nombre,
        ganancia = ganancia
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AntenaModeloDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nombre")
    // Null fields are still named here, and whether they appear as JSON null depends on the
    // writer's serializeNulls setting.
    this.nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("ganancia")
    this.nullableDoubleAdapter.toJson(writer, value_.ganancia)
    writer.endObject()
  }
}
