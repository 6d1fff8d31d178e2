/*
 * Reads and writes ProximidadResponse as a JSON object with Moshi. "ok" must be present and
 * non-null. "respuesta" may be null or absent, and then stays null. Unknown names are skipped.
 * Writing passes both names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProximidadResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProximidadResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "respuesta")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  /**
   * Because this delegate is nullable, fromJson needs no null check for "respuesta".
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "respuesta")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ProximidadResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ProximidadResponse {
    var ok: Boolean? = null
    var respuesta: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "ok" throws at once. A missing "ok" throws only after endObject.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> respuesta = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // respuesta is null both when the key is absent and when its value is null, so the result
    // cannot tell those two cases apart.
    return ProximidadResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        respuesta = respuesta
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProximidadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("respuesta")
    nullableStringAdapter.toJson(writer, value_.respuesta)
    writer.endObject()
  }
}
