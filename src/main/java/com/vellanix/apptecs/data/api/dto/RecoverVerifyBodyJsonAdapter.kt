/*
 * Converts RecoverVerifyBody to and from a JSON object keyed `user` and `codigo`, using one String
 * adapter for both; unknown keys are skipped and the body is built only after the whole object is
 * read.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecoverVerifyBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecoverVerifyBody>() {
  private val options = JsonReader.Options.of("user", "codigo")
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "user")
  override fun toString() = "GeneratedJsonAdapter(RecoverVerifyBody)"
  override fun fromJson(reader: JsonReader): RecoverVerifyBody {
    reader.beginObject()
    var user: String? = null
    var codigo: String? = null
    // Each matched key rejects an explicit null immediately with unexpectedNull; a repeated key
    // keeps its last value.
    while (reader.hasNext()) when (reader.selectName(options)) {
      0 -> user = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user", reader)
      1 -> codigo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codigo", "codigo", reader)
      -1 -> { reader.skipName(); reader.skipValue() }
    }
    reader.endObject()
    // Checks `user` before `codigo`, so {} reports `user` as missing first.
    return RecoverVerifyBody(user = user ?: throw Util.missingProperty("user", "user", reader), codigo = codigo ?: throw Util.missingProperty("codigo", "codigo", reader))
  }
  override fun toJson(writer: JsonWriter, value_: RecoverVerifyBody?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    // Output always holds both keys, `user` then `codigo`.
    writer.beginObject(); writer.name("user"); stringAdapter.toJson(writer, value_.user); writer.name("codigo"); stringAdapter.toJson(writer, value_.codigo); writer.endObject()
  }
}
