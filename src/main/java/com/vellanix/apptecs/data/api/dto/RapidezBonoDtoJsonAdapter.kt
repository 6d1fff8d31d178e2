package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RapidezBonoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RapidezBonoDto>() {
  private val options = JsonReader.Options.of("id")
  private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
  override fun toString() = "GeneratedJsonAdapter(RapidezBonoDto)"
  override fun fromJson(reader: JsonReader): RapidezBonoDto {
    reader.beginObject()
    var id: Int? = null
    while (reader.hasNext()) when (reader.selectName(options)) {
      0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
      -1 -> { reader.skipName(); reader.skipValue() }
    }
    reader.endObject()
    return RapidezBonoDto(id = id ?: throw Util.missingProperty("id", "id", reader))
  }
  override fun toJson(writer: JsonWriter, value_: RapidezBonoDto?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject(); writer.name("id"); intAdapter.toJson(writer, value_.id); writer.endObject()
  }
}
