/*
 * Reads and writes FcmSubscribeResponse as a JSON object with the keys ok and msg, ignoring any
 * other keys when reading. The boolean ok must be present and non-null, while msg may be absent or
 * null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FcmSubscribeResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<FcmSubscribeResponse>() {
  /**
   * Key order here fixes the indices that selectName returns: 0 for ok, 1 for msg, and -1 for any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "msg")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("FcmSubscribeResponse").append(')') }

  override fun fromJson(reader: JsonReader): FcmSubscribeResponse {
    var ok: Boolean? = null
    var msg: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null ok fails here with unexpectedNull; a missing ok is caught after the
        // loop by missingProperty.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> msg = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FcmSubscribeResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        msg = msg
    )
  }

  override fun toJson(writer: JsonWriter, value: FcmSubscribeResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Fields are written in declaration order, ok first, and msg is passed through even when it is
    // null.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.endObject()
  }
}
