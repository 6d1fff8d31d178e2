/*
 * Converts CerrarResponse to and from a JSON object through Moshi. fromJson reads each name, finds
 * its index in options and stores the parsed value in a local, skipping unknown keys. It builds
 * the object after endObject, and only ok must be present. toJson writes ok, id_reporte and
 * cerrado_en in that order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CerrarResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CerrarResponse>() {
  /**
   * Positions 0, 1 and 2 must line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_reporte", "cerrado_en")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * The boxed Integer adapter accepts JSON null, so id_reporte can be null as well as absent.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_reporte")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cerrado_en")

  override fun toString(): String = "GeneratedJsonAdapter(CerrarResponse)"

  override fun fromJson(reader: JsonReader): CerrarResponse {
    var ok: Boolean? = null
    var id_reporte: Int? = null
    var cerrado_en: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
            reader)
        1 -> id_reporte = nullableIntAdapter.fromJson(reader)
        // {"ok":true,"cerrado_en":null} leaves both optional fields null. A duplicated key keeps
        // its last value.
        2 -> cerrado_en = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unmatched name is still unread after selectName, so it is skipped together with its
          // value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Without an ok key this throws missingProperty; a JSON null for ok is already rejected in the
    // loop.
    return CerrarResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        id_reporte = id_reporte,
        cerrado_en = cerrado_en
        )
  }

  override fun toJson(writer: JsonWriter, value_: CerrarResponse?) {
    // Only a non-null value is accepted; nullable values need the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("id_reporte")
    // Writing null goes through nullValue(), so the writer's serializeNulls setting decides
    // whether the key is emitted.
    nullableIntAdapter.toJson(writer, value_.id_reporte)
    writer.name("cerrado_en")
    nullableStringAdapter.toJson(writer, value_.cerrado_en)
    writer.endObject()
  }
}
