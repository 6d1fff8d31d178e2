/*
 * Converts CajaFoto to and from a JSON object with the keys id, url, fecha, subio, lat and lon.
 * fromJson accepts the keys in any order, hands each value to a per-type adapter, and records in a
 * bitmask which keys appeared. That mask then decides between calling the plain constructor and
 * calling a defaults constructor found by reflection and cached in constructorRef. toJson writes
 * the six keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CajaFotoJsonAdapter(moshi: Moshi) : JsonAdapter<CajaFoto>() {
  /**
   * The order of keys here sets the index that selectName returns, and the when-branches in
   * fromJson depend on it. If this list and those branches are reordered separately, values land
   * in the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "fecha", "subio",
      "lat", "lon")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  /**
   * One adapter serves url, fecha and subio; the double adapter below likewise serves both lat and
   * lon.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "lat")

  @Volatile
  private var constructorRef: Constructor<CajaFoto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("CajaFoto").append(')')
  }

  override fun fromJson(reader: JsonReader): CajaFoto {
    var id: Int? = null
    var url: String? = null
    var fecha: String? = null
    var subio: String? = null
    var lat: Double? = null
    var lon: Double? = null
    // Starts with every bit set. Reading key n clears bit n, from id at bit 0 to lon at bit 5,
    // even when the JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fecha = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and the value must both be consumed so the reader is positioned at the next
          // key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing all six keys clears exactly the low six bits (0xffffffff minus 0x3f is 0xffffffc0),
    // so every value is known and the plain constructor is enough.
    if (mask0 == 0xffffffc0.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return CajaFoto(
        id = id,
        url = url,
        fecha = fecha,
        subio = subio,
        lat = lat,
        lon = lon
      )
    }
    // Otherwise the Kotlin constructor that takes a default mask plus a marker is used, and each
    // bit still set makes that parameter take its default. For example, JSON with only url and lat
    // clears 0x2 and 0x10, giving 0xffffffed, so id, fecha, subio and lon fall back to null.
    val localConstructor = constructorRef ?: CajaFoto::class.java.getDeclaredConstructor(
        Int::class.javaObjectType,
        String::class.java,
        String::class.java,
        String::class.java,
        Double::class.javaObjectType,
        Double::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    // The mask goes in the Int slot, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        id,
        url,
        fecha,
        subio,
        lat,
        lon,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: CajaFoto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each property goes to its adapter under its key, in the same order every time.
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("fecha")
    nullableStringAdapter.toJson(writer, value_.fecha)
    writer.name("subio")
    nullableStringAdapter.toJson(writer, value_.subio)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.endObject()
  }
}
