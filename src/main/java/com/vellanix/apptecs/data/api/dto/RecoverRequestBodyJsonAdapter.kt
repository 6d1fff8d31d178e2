/*
 * Reads and writes RecoverRequestBody as a JSON object whose only known key is `user`; other keys
 * are skipped on input.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecoverRequestBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecoverRequestBody>() {
  private val options = JsonReader.Options.of("user")
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "user")
  override fun toString() = "GeneratedJsonAdapter(RecoverRequestBody)"
  override fun fromJson(reader: JsonReader): RecoverRequestBody {
    reader.beginObject()
    var user: String? = null
    // Loops until the object ends; a repeated `user` key keeps the last value, and an explicit
    // null throws unexpectedNull at once.
    while (reader.hasNext()) when (reader.selectName(options)) {
      0 -> user = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user", reader)
      -1 -> { reader.skipName(); reader.skipValue() }
    }
    reader.endObject()
    // No `user` key at all, e.g. {}, throws missingProperty after the object is closed.
    return RecoverRequestBody(user = user ?: throw Util.missingProperty("user", "user", reader))
  }
  override fun toJson(writer: JsonWriter, value_: RecoverRequestBody?) {
    // A null value is rejected before anything is written.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject(); writer.name("user"); stringAdapter.toJson(writer, value_.user); writer.endObject()
  }
}
