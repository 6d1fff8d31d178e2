/*
 * Converts RecoverGenericResponse to and from JSON objects keyed `ok` and `msg`, reading keys in
 * any order into locals and building the object after the closing brace.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecoverGenericResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecoverGenericResponse>() {
  private val options = JsonReader.Options.of("ok", "msg")

  private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "ok")
  private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "msg")

  override fun toString() = "GeneratedJsonAdapter(RecoverGenericResponse)"

  override fun fromJson(reader: JsonReader): RecoverGenericResponse {
    reader.beginObject()
    var ok: Boolean? = null
    var msg: String? = null
    while (reader.hasNext()) {
      // Index follows the order in options; -1 means an unlisted key, skipped with its value, and
      // a repeated key overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> msg = nullableStringAdapter.fromJson(reader)
        -1 -> { reader.skipName(); reader.skipValue() }
      }
    }
    reader.endObject()
    // Absent `ok` fails here, e.g. {"msg":"x"} throws missingProperty; an explicit null already
    // failed with unexpectedNull.
    return RecoverGenericResponse(
      ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
      msg = msg,
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecoverGenericResponse?) {
    // Null input is refused; callers needing nulls must wrap the adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok"); booleanAdapter.toJson(writer, value_.ok)
    writer.name("msg"); nullableStringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}
