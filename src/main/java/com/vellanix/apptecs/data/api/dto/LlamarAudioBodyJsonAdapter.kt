/*
 * Reads and writes LlamarAudioBody as a JSON object with the keys id_reporte and tipo_audio.
 * Neither parameter has a default, so fromJson needs no mask and no reflection: it gathers the
 * values in nullable locals and calls the constructor directly.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LlamarAudioBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LlamarAudioBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id_reporte", "tipo_audio")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_reporte")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tipo_audio")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("LlamarAudioBody").append(')')
  }

  override fun fromJson(reader: JsonReader): LlamarAudioBody {
    // Null here means the key has not been read yet; a local still null after the loop makes
    // missingProperty throw.
    var id_reporte: Int? = null
    var tipo_audio: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null throws unexpectedNull at once, unlike an absent key; a repeated
        // key overwrites the earlier value.
        0 -> id_reporte = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id_reporte", "id_reporte", reader)
        1 -> tipo_audio = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tipo_audio", "tipo_audio", reader)
      }
    }
    reader.endObject()
    return LlamarAudioBody(
        id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
        tipo_audio = tipo_audio ?: throw Util.missingProperty("tipo_audio", "tipo_audio", reader)
    )
  }

  /**
   * A null value throws; the output always holds both keys, with id_reporte first.
   */
  override fun toJson(writer: JsonWriter, value_: LlamarAudioBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_reporte")
    intAdapter.toJson(writer, value_.id_reporte)
    writer.name("tipo_audio")
    stringAdapter.toJson(writer, value_.tipo_audio)
    writer.endObject()
  }
}
