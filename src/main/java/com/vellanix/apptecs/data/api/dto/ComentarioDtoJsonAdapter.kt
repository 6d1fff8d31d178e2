/*
 * Converts between JSON objects and ComentarioDto, reading and writing the same ten keys. At
 * construction it gets one delegate adapter per value type from the Moshi instance, and both
 * fromJson and toJson send every field through those delegates. Reading first collects values into
 * nullable locals and builds the object only after the closing brace, so key order in the input
 * does not matter. The non-null fields id, id_usuario and es_tecnico must be present and non-null,
 * or reading fails.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATED_MODIFIER","DEPRECATION","KotlinRedundantDiagnosticSuppress","LocalVariableName","MemberVisibilityCanBePrivate","RedundantVisibilityModifier","PublicApiImplicitType","RemoveRedundantQualifierName","SpellCheckingInspection","LocalVariableName,RedundantVisibilityModifier")
public class ComentarioDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ComentarioDto>() {
  /**
   * Key order here sets the indexes matched by fromJson's when branches, so adding or reordering a
   * key means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "texto", "html", "fecha",
      "archivo", "id_usuario", "autor", "autor_foto", "fotos", "es_tecnico")

  /**
   * Shared by id and id_usuario.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * Shared by texto, html, fecha, archivo, autor and autor_foto; a JSON null for any of them is
   * kept as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "texto")

  /**
   * Built from a parameterized List<String> type so the element type is known when reading fotos.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fotos")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "es_tecnico")

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ComentarioDto").append(')') }

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun fromJson(reader: JsonReader): ComentarioDto {
    // Each local starts null, so after the loop null means the key never appeared; the constructor
    // call below turns that into a missing-property error for required fields.
    var id: Int? = null
    var texto: String? = null
    var html: String? = null
    var fecha: String? = null
    var archivo: String? = null
    var id_usuario: Int? = null
    var autor: String? = null
    var autor_foto: String? = null
    var fotos: List<String>? = null
    var es_tecnico: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other name. A repeated key is
      // read again and the later value wins, for example {"id":1,"id":2} yields id 2.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field fails here, separately from the missing-key
        // check after the loop.
        0 -> id = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> texto = nullableStringAdapter.fromJson(reader)
        2 -> html = nullableStringAdapter.fromJson(reader)
        3 -> fecha = nullableStringAdapter.fromJson(reader)
        4 -> archivo = nullableStringAdapter.fromJson(reader)
        5 -> id_usuario = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id_usuario", "id_usuario", reader)
        6 -> autor = nullableStringAdapter.fromJson(reader)
        7 -> autor_foto = nullableStringAdapter.fromJson(reader)
        8 -> fotos = nullableListOfStringAdapter.fromJson(reader)
        9 -> es_tecnico = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("es_tecnico", "es_tecnico", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Optional fields pass through as read and stay null when their key was absent.
    return ComentarioDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        texto = texto,
        html = html,
        fecha = fecha,
        archivo = archivo,
        id_usuario = id_usuario ?: throw Util.missingProperty("id_usuario", "id_usuario", reader),
        autor = autor,
        autor_foto = autor_foto,
        fotos = fotos,
        es_tecnico = es_tecnico ?: throw Util.missingProperty("es_tecnico", "es_tecnico", reader)
    )
  }

  @Suppress("RedundantVisibilityModifier","PublicApiImplicitType")
  override fun toJson(writer: JsonWriter, value_: ComentarioDto?) {
    // Only non-null values can be written; callers with nullable values need the nullSafe()
    // wrapper named in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options; null optional fields still go through their
    // adapters, so whether they appear in the output follows the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("texto")
    nullableStringAdapter.toJson(writer, value_.texto)
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.name("fecha")
    nullableStringAdapter.toJson(writer, value_.fecha)
    writer.name("archivo")
    nullableStringAdapter.toJson(writer, value_.archivo)
    writer.name("id_usuario")
    intAdapter.toJson(writer, value_.id_usuario)
    writer.name("autor")
    nullableStringAdapter.toJson(writer, value_.autor)
    writer.name("autor_foto")
    nullableStringAdapter.toJson(writer, value_.autor_foto)
    writer.name("fotos")
    nullableListOfStringAdapter.toJson(writer, value_.fotos)
    writer.name("es_tecnico")
    booleanAdapter.toJson(writer, value_.es_tecnico)
    writer.endObject()
  }
}
