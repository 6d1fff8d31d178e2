/*
 * Converts ApelarBonoResponse to and from JSON with Moshi, mapping the keys ok, id_apelacion and
 * msg onto constructor parameters of the same names. fromJson records in a bit mask which keys
 * appeared. When any key is missing, it builds the object through Kotlin's default-arguments
 * constructor, so the class's own defaults fill the gaps. toJson writes all three keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApelarBonoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApelarBonoResponse>() {

  /**
   * Key order here fixes the indices selectName returns: 0 for ok, 1 for id_apelacion and 2 for
   * msg, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_apelacion", "msg")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id_apelacion")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  /**
   * Caches the reflective constructor. Two threads may both look it up on first use, and either
   * result is equally usable.
   */
  @Volatile
  private var constructorRef: Constructor<ApelarBonoResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApelarBonoResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ApelarBonoResponse {
    // Starts at false, but this value only matters when ok was read. Otherwise its mask bit stays
    // set and the constructor's own default replaces it.
    var ok: Boolean? = false
    var id_apelacion: Int? = null
    var msg: String? = null
    // All bits start set, and reading a key clears its bit (ok 1, id_apelacion 2, msg 4). A bit
    // still set means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
            ok = booleanAdapter.fromJson(reader)
            if (ok == null) {
                // An explicit JSON null for ok is rejected here, while an absent ok simply falls
                // back to the default.
                throw Util.unexpectedNull("ok", "ok", reader)
            }
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            id_apelacion = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            msg = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
      }
    }
    reader.endObject()
    // Only the three low bits ever change, so reading every key gives 0xfffffff8. For example,
    // reading just ok and msg leaves 0xfffffffa, with bit 2 still set, so id_apelacion gets its
    // default.
    if (mask0 == 0xfffffff8.toInt()) {
      // Every defaulted parameter was read, so the primary constructor can be used.
      return ApelarBonoResponse(
          ok = ok!!,
          id_apelacion = id_apelacion,
          msg = msg
      )
    } else {
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // This is the default-arguments constructor's signature: the declared parameters, then the
        // int mask, then a marker argument that is passed as null.
        localConstructorRef = ApelarBonoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      return localConstructorRef.newInstance(
          /* ok = */ ok,
          /* id_apelacion = */ id_apelacion,
          /* msg = */ msg,
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApelarBonoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("id_apelacion")
    nullableIntAdapter.toJson(writer, value_.id_apelacion)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}
