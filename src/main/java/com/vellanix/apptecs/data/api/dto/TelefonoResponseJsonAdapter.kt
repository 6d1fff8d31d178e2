/*
 * Reads and writes TelefonoResponse as a one-key JSON object. Unlike the request body adapter,
 * telefono is nullable here, so a JSON null and a missing key both end as a null property and
 * neither raises an error. Unknown keys are skipped.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class TelefonoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TelefonoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("telefono")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "telefono")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TelefonoResponse").append(')') }

  public override fun fromJson(reader: JsonReader): TelefonoResponse {
    var telefono: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Null from the JSON is accepted as is; a repeated key keeps the last value read.
          telefono = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TelefonoResponse(
        telefono = telefono,
    )
  }

  public override fun toJson(writer: JsonWriter, value: TelefonoResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("telefono")
    // A null telefono is still passed with its name, and the writer's serializeNulls setting
    // decides whether the pair appears in the output.
    nullableStringAdapter.toJson(writer, value.telefono)
    writer.endObject()
  }
}
