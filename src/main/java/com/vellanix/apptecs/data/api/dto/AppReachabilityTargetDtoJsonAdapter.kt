/*
 * Reads and writes AppReachabilityTargetDto as a JSON object with the keys name, host and port,
 * all nullable. fromJson matches each key by its index in options, skips unknown keys, and builds
 * the DTO directly, so an absent key leaves that field null. toJson refuses a null value and
 * writes the three keys in a fixed order. Both delegate adapters are taken from the given Moshi
 * instance when the adapter is built.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppReachabilityTargetDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppReachabilityTargetDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "host", "port")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "port")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("AppReachabilityTargetDto").append(')')
    }

  override fun fromJson(reader: JsonReader): AppReachabilityTargetDto {
    var name: String? = null
    var host: String? = null
    var port: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0, 1 and 2 follow the order name, host,
      // port; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> host = nullableStringAdapter.fromJson(reader)
        2 -> port = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppReachabilityTargetDto(
        name = name,
        host = host,
        port = port,
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppReachabilityTargetDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("host")
    nullableStringAdapter.toJson(writer, value_.host)
    writer.name("port")
    nullableIntAdapter.toJson(writer, value_.port)
    writer.endObject()
  }
}
