/*
 * Converts CajaVivoResumen, five nullable counts, to and from a JSON object, using one nullable
 * Int adapter for every field. Reading matches each key by index against the name table and clears
 * one mask bit per key seen. It then builds the object directly if all five keys were present, or
 * through a cached defaults constructor otherwise.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CajaVivoResumenJsonAdapter(moshi: Moshi) : JsonAdapter<CajaVivoResumen>() {
  private val options: JsonReader.Options = JsonReader.Options.of("en_linea", "sin_energia",
      "sin_fibra", "caida", "sin_dato")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "en_linea")

  @Volatile
  private var constructorRef: Constructor<CajaVivoResumen>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("CajaVivoResumen").append(')') }

  @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType", "DEPRECATION")
  override fun fromJson(reader: JsonReader): CajaVivoResumen {
    var en_linea: Int? = null
    var sin_energia: Int? = null
    var sin_fibra: Int? = null
    var caida: Int? = null
    var sin_dato: Int? = null
    // Bits 0 to 4 track the five keys. A duplicated key overwrites the earlier value and leaves
    // the mask unchanged.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          en_linea = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          sin_energia = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          sin_fibra = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          caida = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          sin_dato = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32 is -1 with bits 0 to 4 cleared. If only en_linea is present, mask0 is -2, and the
    // defaults constructor fills the other four with their declared null.
    if (mask0 == -32) {
      return CajaVivoResumen(
        en_linea = en_linea,
        sin_energia = sin_energia,
        sin_fibra = sin_fibra,
        caida = caida,
        sin_dato = sin_dato
      )
    }
    // The parameter list must follow the declared order of the five properties, then the Int mask
    // and the marker. It is looked up once and kept in constructorRef.
    val localConstructor: Constructor<CajaVivoResumen> = this.constructorRef ?:
        CajaVivoResumen::class.java.getDeclaredConstructor(java.lang.Integer::class.java,
        java.lang.Integer::class.java, java.lang.Integer::class.java,
        java.lang.Integer::class.java, java.lang.Integer::class.java, java.lang.Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      en_linea,
      sin_energia,
      sin_fibra,
      caida,
      sin_dato,
      mask0,
      null
    )
  }

  /**
   * Writes all five names in declaration order. A null receiver throws instead of producing JSON
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: CajaVivoResumen?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("en_linea")
    nullableIntAdapter.toJson(writer, value_.en_linea)
    writer.name("sin_energia")
    nullableIntAdapter.toJson(writer, value_.sin_energia)
    writer.name("sin_fibra")
    nullableIntAdapter.toJson(writer, value_.sin_fibra)
    writer.name("caida")
    nullableIntAdapter.toJson(writer, value_.caida)
    writer.name("sin_dato")
    nullableIntAdapter.toJson(writer, value_.sin_dato)
    writer.endObject()
  }
}
