/*
 * Converts RecoverSetBody to and from a JSON object with keys `reset_token` and `password`; one
 * String adapter serves both fields, and decoding collects each key in any order before
 * constructing the body.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecoverSetBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecoverSetBody>() {
  private val options = JsonReader.Options.of("reset_token", "password")
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "reset_token")
  override fun toString() = "GeneratedJsonAdapter(RecoverSetBody)"
  override fun fromJson(reader: JsonReader): RecoverSetBody {
    reader.beginObject()
    var reset_token: String? = null
    var password: String? = null
    // selectName returns 0 for `reset_token`, 1 for `password` and -1 for anything else, which is
    // skipped; a later duplicate key replaces the earlier value.
    while (reader.hasNext()) when (reader.selectName(options)) {
      0 -> reset_token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reset_token", "reset_token", reader)
      1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
      -1 -> { reader.skipName(); reader.skipValue() }
    }
    reader.endObject()
    // Both keys must appear: e.g. {"reset_token":"t"} throws missingProperty naming `password`.
    return RecoverSetBody(reset_token = reset_token ?: throw Util.missingProperty("reset_token", "reset_token", reader), password = password ?: throw Util.missingProperty("password", "password", reader))
  }
  override fun toJson(writer: JsonWriter, value_: RecoverSetBody?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    // Keys are written in fixed order, `reset_token` then `password`.
    writer.beginObject(); writer.name("reset_token"); stringAdapter.toJson(writer, value_.reset_token); writer.name("password"); stringAdapter.toJson(writer, value_.password); writer.endObject()
  }
}
