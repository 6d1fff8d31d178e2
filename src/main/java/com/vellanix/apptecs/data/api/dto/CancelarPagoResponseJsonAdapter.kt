/*
 * Reads and writes CancelarPagoResponse as a JSON object through Moshi. fromJson loops over the
 * object's names, sends each to an adapter by its index in options, and keeps the last value seen
 * for each field. Only ok is required, so the other three fields may be absent or null. toJson
 * writes all four names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CancelarPagoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CancelarPagoResponse>() {
  /**
   * Order sets the indices 0 to 3 that the when in fromJson depends on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_pago", "monto",
      "mensaje")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * javaObjectType asks for the boxed Integer adapter, which turns a JSON null into null instead
   * of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_pago")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "monto")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mensaje")

  override fun toString(): String = "GeneratedJsonAdapter(CancelarPagoResponse)"

  override fun fromJson(reader: JsonReader): CancelarPagoResponse {
    var ok: Boolean? = null
    var id_pago: Int? = null
    var monto: Double? = null
    var mensaje: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
            reader)
        // A missing or null id_pago, monto or mensaje stays null without error. For example,
        // {"ok":false,"mensaje":"x"} gives id_pago = null and monto = null.
        1 -> id_pago = nullableIntAdapter.fromJson(reader)
        2 -> monto = nullableDoubleAdapter.fromJson(reader)
        3 -> mensaje = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name is skipped before its value because selectName left it unread.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ok has no fallback, so a reply without it throws missingProperty here.
    return CancelarPagoResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        id_pago = id_pago,
        monto = monto,
        mensaje = mensaje
        )
  }

  override fun toJson(writer: JsonWriter, value_: CancelarPagoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("id_pago")
    // Null fields go through nullValue(), so whether the pair appears in the output depends on the
    // writer's serializeNulls setting.
    nullableIntAdapter.toJson(writer, value_.id_pago)
    writer.name("monto")
    nullableDoubleAdapter.toJson(writer, value_.monto)
    writer.name("mensaje")
    nullableStringAdapter.toJson(writer, value_.mensaje)
    writer.endObject()
  }
}
