/*
 * Reads and writes LoginRequest as a JSON object with Moshi's streaming reader and writer. Both
 * fields share one String adapter. fromJson collects them into nullable locals while scanning
 * keys, and builds the object only after the whole JSON object is consumed.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
  /**
   * Key order fixes the indices selectName returns: 0 for user, 1 for pass, and -1 for any other
   * name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user", "pass")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "user")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): LoginRequest {
    var user: String? = null
    var pass: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for user fails at once; a repeated key simply overwrites the
        // earlier value.
        0 -> user = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        1 -> pass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pass", "pass",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after endObject, so {"user":"a"} is read fully and then fails with a
    // missing-property error for pass.
    return LoginRequest(
        user = user ?: throw Util.missingProperty("user", "user", reader),
        pass = pass ?: throw Util.missingProperty("pass", "pass", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in the order user, pass, whatever order they were read in.
    writer.beginObject()
    writer.name("user")
    stringAdapter.toJson(writer, value_.user)
    writer.name("pass")
    stringAdapter.toJson(writer, value_.pass)
    writer.endObject()
  }
}
