/*
 * Reads and writes CajaFotoSubidaResponse as a JSON object with the keys ok and foto. The nested
 * foto object is passed to whatever adapter moshi returns for CajaFoto. fromJson records in a
 * bitmask which of the two keys appeared, then builds the result directly or through a cached
 * defaults constructor.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CajaFotoSubidaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CajaFotoSubidaResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "foto")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  private val nullableCajaFotoAdapter: JsonAdapter<CajaFoto?> = moshi.adapter(CajaFoto::class.java,
      emptySet(), "foto")

  @Volatile
  private var constructorRef: Constructor<CajaFotoSubidaResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("CajaFotoSubidaResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): CajaFotoSubidaResponse {
    var ok: Boolean? = null
    var foto: CajaFoto? = null
    // Bit 0 clears when ok is read, and bit 1 clears when foto is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          foto = nullableCajaFotoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys present the mask is 0xfffffffc. With only foto present it is 0xfffffffd, so
    // bit 0 stays set and the defaults constructor leaves ok null.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return CajaFotoSubidaResponse(
        ok = ok,
        foto = foto
      )
    }
    // Resolved once and kept in constructorRef. The trailing Int and marker parameter types must
    // match the defaults constructor's signature, or getDeclaredConstructor throws
    // NoSuchMethodException.
    val localConstructor = constructorRef ?: CajaFotoSubidaResponse::class.java.getDeclaredConstructor(
        Boolean::class.javaObjectType,
        CajaFoto::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        ok,
        foto,
        mask0,
        null
    )
  }

  /**
   * A null object throws instead of being written, and ok and foto are written in that order.
   */
  override fun toJson(writer: JsonWriter, value_: CajaFotoSubidaResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("foto")
    nullableCajaFotoAdapter.toJson(writer, value_.foto)
    writer.endObject()
  }
}
