/*
 * Reads and writes CajaFotosResponse as a JSON object with the keys ok and fotos, where fotos is
 * an array of CajaFoto objects. fromJson records in a bitmask which keys appeared, then builds the
 * result with the plain constructor or with a reflective defaults constructor cached in
 * constructorRef. toJson writes both keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CajaFotosResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CajaFotosResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "fotos")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  /**
   * The List<CajaFoto> type is built at runtime so that moshi returns a list adapter that decodes
   * each element as a CajaFoto.
   */
  private val nullableListOfCajaFotoAdapter: JsonAdapter<List<CajaFoto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CajaFoto::class.java), emptySet(),
      "fotos")

  @Volatile
  private var constructorRef: Constructor<CajaFotosResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CajaFotosResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): CajaFotosResponse {
    var ok: Boolean? = null
    var fotos: List<CajaFoto>? = null
    // Bit 0 stands for ok and bit 1 for fotos, and each bit clears once its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          fotos = nullableListOfCajaFotoAdapter.fromJson(reader)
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
    // With only ok present the mask stays 0xfffffffe, because bit 1 is still set, so the defaults
    // constructor leaves fotos null.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return CajaFotosResponse(
        ok = ok,
        fotos = fotos
      )
    }
    // The list parameter is looked up as the raw List class, since generic type arguments are
    // erased in constructor signatures.
    val localConstructor = constructorRef ?: CajaFotosResponse::class.java.getDeclaredConstructor(
        Boolean::class.javaObjectType,
        List::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        ok,
        fotos,
        mask0,
        null
    )
  }

  /**
   * A null object throws instead of being written, and ok and fotos follow through their adapters.
   */
  override fun toJson(writer: JsonWriter, value_: CajaFotosResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("fotos")
    nullableListOfCajaFotoAdapter.toJson(writer, value_.fotos)
    writer.endObject()
  }
}
