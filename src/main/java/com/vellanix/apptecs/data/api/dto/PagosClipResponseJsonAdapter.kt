/*
 * Reads and writes a PagosClipResponse as a JSON object whose only recognised key is "items". Each
 * list element goes to whatever adapter the Moshi instance resolves for PagoClipDto. Unknown keys
 * are skipped, and "items" must be present and non-null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class PagosClipResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PagosClipResponse>() {
  /**
   * Index 0 here is the "items" branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val listOfPagoClipDtoAdapter: JsonAdapter<List<PagoClipDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PagoClipDto::class.java), emptySet(),
      "items")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PagosClipResponse").append(')') }

  override fun fromJson(reader: JsonReader): PagosClipResponse {
    var items: List<PagoClipDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here. An empty array is accepted and yields an empty list.
        0 -> items = listOfPagoClipDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
            "items", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "items" key throws missingProperty, after the object has been fully read.
    return PagosClipResponse(
        items = items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PagosClipResponse?) {
    // Null input is refused; use nullSafe() to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfPagoClipDtoAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
