/*
 * Converts AntenaCredItemDto to and from a JSON object with Moshi. fromJson walks the object's
 * names, matches each by index against the options table, and fills local variables through one
 * shared String adapter. toJson writes both fields in a fixed order, and both fields are required
 * and non-null.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AntenaCredItemDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AntenaCredItemDto>() {
  /**
   * The order of names here sets the when branches: usuario is 0 and clave is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("usuario", "clave")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "usuario")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AntenaCredItemDto").append(')') }

  public override fun fromJson(reader: JsonReader): AntenaCredItemDto {
    var usuario: String? = null
    var clave: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A JSON null for either field throws at once instead of being stored.
        0 -> usuario = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usuario",
            "usuario", reader)
        1 -> clave = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clave",
            "clave", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the input throws here, and a duplicated key keeps its last value.
    return AntenaCredItemDto(
        usuario = usuario ?: throw Util.missingProperty("usuario", "usuario", reader),
        clave = clave ?: throw Util.missingProperty("clave", "clave", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AntenaCredItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("usuario")
    this.stringAdapter.toJson(writer, value_.usuario)
    writer.name("clave")
    this.stringAdapter.toJson(writer, value_.clave)
    writer.endObject()
  }
}
