/*
 * Maps TelefonoUpdateResponse to and from a JSON object with keys ok, telefono and sin_cambios.
 * fromJson collects each recognised key into a nullable local and builds the object only after the
 * object closes, so keys may arrive in any order. Only ok is required: a missing ok or a JSON null
 * for it throws, while telefono and sin_cambios fall back to null. toJson writes all three keys in
 * the fixed order ok, telefono, sin_cambios.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TelefonoUpdateResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TelefonoUpdateResponse>() {
  /**
   * Positions 0, 1 and 2 in this list are the branch numbers used by the when in fromJson, so the
   * list order and those branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "telefono", "sin_cambios")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "telefono")

  /**
   * javaObjectType requests the boxed Boolean so a JSON null can pass through, whereas
   * booleanAdapter uses the primitive type for the required ok.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "sin_cambios")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("TelefonoUpdateResponse").append(')') }

  public override fun fromJson(reader: JsonReader): TelefonoUpdateResponse {
    // Null means the key has not been seen yet, which is how a missing ok is detected after the
    // loop.
    var ok: Boolean? = null
    var telefono: String? = null
    var sinCambios: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          telefono = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          sinCambios = nullableBooleanAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TelefonoUpdateResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        telefono = telefono,
        sin_cambios = sinCambios,
    )
  }

  public override fun toJson(writer: JsonWriter, value: TelefonoUpdateResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("telefono")
    nullableStringAdapter.toJson(writer, value.telefono)
    writer.name("sin_cambios")
    nullableBooleanAdapter.toJson(writer, value.sin_cambios)
    writer.endObject()
  }
}
