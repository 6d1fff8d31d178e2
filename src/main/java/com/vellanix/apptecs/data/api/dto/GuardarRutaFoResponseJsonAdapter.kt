/*
 * Converts GuardarRutaFoResponse to and from a JSON object. ok is the only required, non-null key.
 * cable_id, accion, longitud_m and puntos stay null when they are absent or null. fromJson fills
 * locals and builds the object after endObject. toJson hands every field, nulls included, to its
 * adapter; the writer's serializeNulls setting decides whether keys with null values appear.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GuardarRutaFoResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GuardarRutaFoResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("ok", "cable_id", "accion",
      "longitud_m", "puntos")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * The boxed Integer type lets this adapter read and write null. The same adapter also serves
   * puntos.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "cable_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accion")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "longitud_m")

  override fun toString(): String = "GeneratedJsonAdapter(GuardarRutaFoResponse)"

  override fun fromJson(reader: JsonReader): GuardarRutaFoResponse {
    var ok: Boolean? = null
    var cable_id: Int? = null
    var accion: String? = null
    var longitud_m: Double? = null
    var puntos: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For ok, a JSON null fails here, and an absent key fails at construction through
        // missingProperty.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        // A null value or an absent key simply leaves cable_id null, with no error.
        1 -> cable_id = nullableIntAdapter.fromJson(reader)
        2 -> accion = nullableStringAdapter.fromJson(reader)
        3 -> longitud_m = nullableDoubleAdapter.fromJson(reader)
        4 -> puntos = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any key outside the five is dropped together with its whole value, however deeply
          // nested.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GuardarRutaFoResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        cable_id = cable_id,
        accion = accion,
        longitud_m = longitud_m,
        puntos = puntos
    )
  }

  override fun toJson(writer: JsonWriter, value_: GuardarRutaFoResponse?) {
    // A null response object is refused; wrapping the adapter in nullSafe() avoids this.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("cable_id")
    nullableIntAdapter.toJson(writer, value_.cable_id)
    writer.name("accion")
    nullableStringAdapter.toJson(writer, value_.accion)
    writer.name("longitud_m")
    nullableDoubleAdapter.toJson(writer, value_.longitud_m)
    writer.name("puntos")
    nullableIntAdapter.toJson(writer, value_.puntos)
    writer.endObject()
  }
}
