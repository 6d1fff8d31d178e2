/*
 * Maps AplicarClipResponse to and from JSON objects with keys ok, id_pago and monto. No
 * constructor parameter has a default, so fromJson gathers values into locals and calls the
 * constructor directly, with no bit mask or reflection. toJson writes the three keys in the same
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AplicarClipResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AplicarClipResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_pago", "monto")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_pago")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "monto")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AplicarClipResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): AplicarClipResponse {
    // ok starts null so that an absent key can be told apart and reported through missingProperty
    // after the loop.
    var ok: Boolean? = null
    var id_pago: Int? = null
    var monto: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
            ok = booleanAdapter.fromJson(reader)
            // A JSON null for ok is rejected immediately, whereas null for id_pago or monto is
            // accepted and kept.
            if (ok == null) {
                throw Util.unexpectedNull("ok", "ok", reader)
            }
        }
        1 -> id_pago = nullableIntAdapter.fromJson(reader)
        2 -> monto = nullableDoubleAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Example: {"ok":true} yields ok=true with id_pago and monto null, while {} throws for the
    // missing ok.
    return AplicarClipResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        id_pago = id_pago,
        monto = monto
    )
  }

  override fun toJson(writer: JsonWriter, value_: AplicarClipResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("id_pago")
    nullableIntAdapter.toJson(writer, value_.id_pago)
    writer.name("monto")
    nullableDoubleAdapter.toJson(writer, value_.monto)
    writer.endObject()
  }
}
