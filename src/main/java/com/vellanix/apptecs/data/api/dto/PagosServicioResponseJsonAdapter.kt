/*
 * Reads and writes a PagosServicioResponse as a JSON object with the single key "pagos". Each list
 * element is parsed and written by the adapter that Moshi resolves for PagoServicioDto, so that
 * adapter's required-field rules apply to every entry. Other keys are skipped, and "pagos" itself
 * must be present and non-null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class PagosServicioResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PagosServicioResponse>() {
  /**
   * Index 0 is the "pagos" branch below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pagos")

  private val listOfPagoServicioDtoAdapter: JsonAdapter<List<PagoServicioDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PagoServicioDto::class.java),
      emptySet(), "pagos")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PagosServicioResponse").append(')') }

  override fun fromJson(reader: JsonReader): PagosServicioResponse {
    var pagos: List<PagoServicioDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws here, while [] gives an empty list. If "pagos" appears twice,
        // the last one wins.
        0 -> pagos = listOfPagoServicioDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pagos",
            "pagos", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "pagos" key throws missingProperty, after endObject.
    return PagosServicioResponse(
        pagos = pagos ?: throw Util.missingProperty("pagos", "pagos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PagosServicioResponse?) {
    // Null input throws; wrap with nullSafe() to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pagos")
    listOfPagoServicioDtoAdapter.toJson(writer, value_.pagos)
    writer.endObject()
  }
}
