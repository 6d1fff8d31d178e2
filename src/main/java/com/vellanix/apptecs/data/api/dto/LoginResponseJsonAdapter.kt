/*
 * Converts LoginResponse to and from a JSON object with Moshi's streaming API. fromJson sends each
 * recognised key to a non-null or a nullable adapter. After endObject it requires that token and
 * id_usuario were seen. toJson writes all five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
  /**
   * These positions give indices 0 to 4, which the when branches in fromJson match, so adding or
   * reordering a name means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "id_usuario", "nombre",
      "permisos", "expires")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_usuario")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  /**
   * It uses the boxed Integer type so that the adapter can carry null, unlike intAdapter's
   * primitive int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "permisos")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var token: String? = null
    var id_usuario: Int? = null
    var nombre: String? = null
    var permisos: Int? = null
    var expires: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        // A JSON null here throws, just as it does for token above.
        1 -> id_usuario = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_usuario",
            "id_usuario", reader)
        // For these optional fields, an explicit null and a missing key both leave the local at
        // null, so the two cases cannot be told apart afterwards.
        2 -> nombre = nullableStringAdapter.fromJson(reader)
        3 -> permisos = nullableIntAdapter.fromJson(reader)
        4 -> expires = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"token":"t","id_usuario":7} yields ("t", 7, null, null, null); without
    // id_usuario it throws instead.
    return LoginResponse(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        id_usuario = id_usuario ?: throw Util.missingProperty("id_usuario", "id_usuario", reader),
        nombre = nombre,
        permisos = permisos,
        expires = expires
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("id_usuario")
    intAdapter.toJson(writer, value_.id_usuario)
    writer.name("nombre")
    // A null optional value goes to the nullable adapter, so the writer's serializeNulls setting
    // decides whether the key is written as null or dropped.
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("permisos")
    nullableIntAdapter.toJson(writer, value_.permisos)
    writer.name("expires")
    nullableStringAdapter.toJson(writer, value_.expires)
    writer.endObject()
  }
}
