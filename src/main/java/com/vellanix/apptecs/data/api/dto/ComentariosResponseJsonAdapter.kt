/*
 * Converts between JSON objects and ComentariosResponse with Moshi, matching keys by name and
 * writing them in a fixed order. Three delegate adapters built from the Moshi instance handle the
 * ComentarioDto list, the optional string and the optional integer. fromJson stores each value in
 * a local and builds the result once the object closes.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ComentariosResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ComentariosResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("comentarios", "firma",
      "id_servicio")

  private val listOfComentarioDtoAdapter: JsonAdapter<List<ComentarioDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ComentarioDto::class.java),
      emptySet(), "comentarios")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firma")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_servicio")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ComentariosResponse").append(')') }

  override fun fromJson(reader: JsonReader): ComentariosResponse {
    var comentarios: List<ComentarioDto>? = null
    var firma: String? = null
    var id_servicio: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches keys by their position in options, so 0 is comentarios, 1 is firma, 2
      // is id_servicio and -1 is any other key; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit null for comentarios fails here, while a missing key fails later at
        // construction; firma and id_servicio accept null and stay null when absent.
        0 -> comentarios = listOfComentarioDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comentarios",
            "comentarios", reader)
        1 -> firma = nullableStringAdapter.fromJson(reader)
        2 -> id_servicio = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ComentariosResponse(
        comentarios = comentarios ?: throw Util.missingProperty("comentarios", "comentarios",
            reader),
        firma = firma,
        id_servicio = id_servicio,
    )
  }

  /**
   * Null values are handed to the writer, so whether firma or id_servicio appear as null keys
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ComentariosResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("comentarios")
    listOfComentarioDtoAdapter.toJson(writer, value_.comentarios)
    writer.name("firma")
    nullableStringAdapter.toJson(writer, value_.firma)
    writer.name("id_servicio")
    nullableIntAdapter.toJson(writer, value_.id_servicio)
    writer.endObject()
  }
}
