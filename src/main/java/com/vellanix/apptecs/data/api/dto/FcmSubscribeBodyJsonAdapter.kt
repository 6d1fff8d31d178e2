/*
 * Maps FcmSubscribeBody to and from a JSON object with the keys token, package_name and
 * device_model. fromJson fills locals by key index and builds the object only after the whole JSON
 * object has been read. toJson always writes the three keys in that order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FcmSubscribeBodyJsonAdapter(moshi: Moshi) : JsonAdapter<FcmSubscribeBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "package_name",
      "device_model")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "device_model")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FcmSubscribeBody").append(')') }

  override fun fromJson(reader: JsonReader): FcmSubscribeBody {
    var token: String? = null
    var package_name: String? = null
    var device_model: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for token or package_name fails at once with unexpectedNull, while
        // device_model accepts null.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> package_name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("package_name", "package_name", reader)
        2 -> device_model = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared is still null here and fails with missingProperty; an
    // absent device_model simply stays null.
    return FcmSubscribeBody(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        package_name = package_name ?: throw Util.missingProperty("package_name", "package_name",
            reader),
        device_model = device_model
    )
  }

  override fun toJson(writer: JsonWriter, value: FcmSubscribeBody?) {
    // Null input is rejected instead of being written as JSON null; the message names nullSafe as
    // the way to allow it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("package_name")
    stringAdapter.toJson(writer, value.package_name)
    writer.name("device_model")
    nullableStringAdapter.toJson(writer, value.device_model)
    writer.endObject()
  }
}
