/*
 * Converts FotoVisitaDto to and from a JSON object with two required strings, campo and label.
 * fromJson matches key names against a fixed options list, and toJson writes both keys in the same
 * order; both pass each value through one string adapter taken from the Moshi instance.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FotoVisitaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FotoVisitaDto>() {
  /**
   * selectName returns the position of a name in this list: 0 for campo, 1 for label, and -1 for
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("campo", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "campo")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("FotoVisitaDto").append(')')
     }

  override fun fromJson(reader: JsonReader): FotoVisitaDto {
    reader.beginObject()
    var campo: String? = null
    var label: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here, while a key that is absent is caught after the loop
          // instead.
          campo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("campo", "campo",
              reader)
        }
        1 -> {
          label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned, so unknown keys are
          // ignored instead of failing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, its last value is the one kept.
    return FotoVisitaDto(
        campo = campo ?: throw Util.missingProperty("campo", "campo", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FotoVisitaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("campo")
    stringAdapter.toJson(writer, value_.campo)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
