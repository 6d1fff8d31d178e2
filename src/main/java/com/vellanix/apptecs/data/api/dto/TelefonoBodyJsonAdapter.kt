/*
 * Converts between TelefonoBody and a JSON object whose only key is telefono, in both directions.
 * fromJson walks the object's names against the options table, keeps the string read for telefono
 * and drops any other key along with its value. toJson writes that single key back. Both
 * directions pass the string value to an adapter taken from the Moshi instance at construction.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter para [TelefonoBody]: body simple con una sola propiedad obligatoria
 * `telefono`, serializado como `{"telefono": "..."}`.
 */
public class TelefonoBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TelefonoBody>() {
  /**
   * Position 0 in this list is the branch number selectName returns for telefono; any name not
   * listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("telefono")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "telefono")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("TelefonoBody").append(')') }

  public override fun fromJson(reader: JsonReader): TelefonoBody {
    var telefono: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The property is non-null, so a JSON null fails here at once instead of being stored;
          // if the key appears twice, the later value overwrites the earlier one.
          telefono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telefono",
              "telefono", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null local here means the key never appeared, which throws instead of building the object.
    return TelefonoBody(
        telefono = telefono ?: throw Util.missingProperty("telefono", "telefono", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: TelefonoBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("telefono")
    stringAdapter.toJson(writer, value.telefono)
    writer.endObject()
  }
}
