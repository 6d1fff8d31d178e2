/*
 * Converts CancelarPagoBody to and from a JSON object with Moshi. fromJson walks the object's
 * names once and matches each against options by index. It fills nullable locals and builds the
 * data class only after the closing brace. toJson writes both fields in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CancelarPagoBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CancelarPagoBody>() {
  /**
   * Order fixes the indices used by the when in fromJson: selectName gives 0 for id_pago, 1 for
   * motivo and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id_pago", "motivo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_pago")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "motivo")

  override fun toString(): String = "GeneratedJsonAdapter(CancelarPagoBody)"

  override fun fromJson(reader: JsonReader): CancelarPagoBody {
    // Null here means the key has not been seen yet; a repeated key overwrites the earlier value.
    var id_pago: Int? = null
    var motivo: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id_pago = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_pago",
            "id_pago", reader)
        1 -> motivo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("motivo",
            "motivo", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, so the name is skipped first and then
          // its whole value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required, so {"id_pago":7} fails here for motivo; a JSON null for either
    // field is rejected earlier, inside the loop.
    return CancelarPagoBody(
        id_pago = id_pago ?: throw Util.missingProperty("id_pago", "id_pago", reader),
        motivo = motivo ?: throw Util.missingProperty("motivo", "motivo", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: CancelarPagoBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_pago")
    intAdapter.toJson(writer, value_.id_pago)
    writer.name("motivo")
    stringAdapter.toJson(writer, value_.motivo)
    writer.endObject()
  }
}
