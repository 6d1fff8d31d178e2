/*
 * Converts between JSON objects and TecnicoPerfilDto for Moshi. fromJson needs an id key with a
 * non-null integer and fails otherwise. nombre and foto_url stay null when absent, and unknown
 * keys are skipped. toJson writes all three keys.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TecnicoPerfilDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TecnicoPerfilDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "foto_url")

  /**
   * Uses the primitive int type, so this adapter does not accept JSON null for id; a null result
   * is still checked below.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  public override fun fromJson(reader: JsonReader): TecnicoPerfilDto {
    var id: Int? = null
    var nombre: String? = null
    var foto_url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> nombre = nullableStringAdapter.fromJson(reader)
        2 -> foto_url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // id is still null here only when its key never appeared, which raises missingProperty. The
    // two strings have no defaults and are passed as read.
    return TecnicoPerfilDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre,
        foto_url = foto_url
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TecnicoPerfilDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("foto_url")
    nullableStringAdapter.toJson(writer, value_.foto_url)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TecnicoPerfilDto").append(')')
    }
}
