/*
 * Converts between a JSON object with the keys ok, mensaje and error and RecuperarEquipoResponse,
 * where all three values may be null. fromJson reads the keys in any order and records in a
 * bitmask which ones it saw. It then builds the object with the normal constructor, or, if any key
 * was missing, with the Kotlin defaults constructor, which is found by reflection and cached in
 * constructorRef. toJson writes the three keys back in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecuperarEquipoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecuperarEquipoResponse>() {
  /**
   * The index of each name is what selectName returns, and it must match the when branches and the
   * bit numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "mensaje", "error")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mensaje")

  @Volatile private var constructorRef: Constructor<RecuperarEquipoResponse>? = null

  override fun fromJson(reader: JsonReader): RecuperarEquipoResponse {
    var ok: Boolean? = null
    var mensaje: String? = null
    var error: String? = null
    // Every bit starts set, and reading key n clears bit n: ok clears bit 0, mensaje bit 1 and
    // error bit 2. A JSON null still clears its bit, because the null is passed on as an explicit
    // value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mensaje = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask is 0xfffffff8 only when all three keys were read. A body holding just ok leaves
    // 0xfffffffe, so mensaje and error take the class defaults through the reflective branch.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters default value are present, invoke the constructor directly.
      RecuperarEquipoResponse(
          ok = ok,
          mensaje = mensaje,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<RecuperarEquipoResponse> = this.constructorRef ?:
          RecuperarEquipoResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          ok,
          mensaje,
          error,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every key is written even when its value is null, but a null object throws, so nullable use
   * needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: RecuperarEquipoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("mensaje")
    nullableStringAdapter.toJson(writer, value_.mensaje)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RecuperarEquipoResponse").append(')') }
}
