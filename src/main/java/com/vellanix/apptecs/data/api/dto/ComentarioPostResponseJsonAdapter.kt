/*
 * Converts between JSON objects and ComentarioPostResponse using three delegate adapters obtained
 * from Moshi at construction. Reading gathers the three keys into nullable locals in any order,
 * skips unknown keys, and builds the object once the JSON object closes; only ok is required.
 * Writing emits all three keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATED_MODIFIER","DEPRECATION","KotlinRedundantDiagnosticSuppress","LocalVariableName","MemberVisibilityCanBePrivate","RedundantVisibilityModifier","PublicApiImplicitType","RemoveRedundantQualifierName","SpellCheckingInspection","LocalVariableName,RedundantVisibilityModifier")
public class ComentarioPostResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ComentarioPostResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_comentario", "archivo")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "ok")

  /**
   * Uses the boxed Integer type so a null or absent id_comentario can stay null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_comentario")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "archivo")

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ComentarioPostResponse").append(')') }

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun fromJson(reader: JsonReader): ComentarioPostResponse {
    // ok stays null until read, which lets the constructor call tell a missing key apart from
    // false.
    var ok: Boolean? = null
    var id_comentario: Int? = null
    var archivo: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index follows options: 0 is ok, 1 is id_comentario, 2 is archivo, and -1 is anything else.
      when (reader.selectName(options)) {
        // A JSON null for ok fails here instead of defaulting to false.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> id_comentario = nullableIntAdapter.fromJson(reader)
        2 -> archivo = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ComentarioPostResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        id_comentario = id_comentario,
        archivo = archivo
    )
  }

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun toJson(writer: JsonWriter, value_: ComentarioPostResponse?) {
    // Writing a null response is refused; wrap this adapter with nullSafe() when nulls must be
    // written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("id_comentario")
    nullableIntAdapter.toJson(writer, value_.id_comentario)
    writer.name("archivo")
    nullableStringAdapter.toJson(writer, value_.archivo)
    writer.endObject()
  }
}
