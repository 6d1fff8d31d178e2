/*
 * Converts a JSON object with the keys ok, lat, lon, moved_m, fuente and aviso to and from
 * CorregirUbicacionResponse, using one Moshi adapter per field type. fromJson reads the keys in
 * any order into local variables and records in mask0 whether fuente and aviso appeared. With both
 * present it calls the constructor directly; otherwise it calls a reflective constructor that
 * takes defaults, cached in constructorRef. toJson writes all six keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CorregirUbicacionResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CorregirUbicacionResponse>() {
  /**
   * Each key's position here is the index selectName returns, so this list must stay in step with
   * the branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "lat", "lon", "moved_m",
      "fuente", "aviso")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "moved_m")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fuente")

  /**
   * Holds the reflective constructor once it has been looked up. Volatile makes it visible to
   * other threads; if two threads race, the lookup simply runs more than once.
   */
  @Volatile
  private var constructorRef: Constructor<CorregirUbicacionResponse>? = null

  /**
   * Capacity 47 is the exact length: 21 for the prefix, 25 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CorregirUbicacionResponse").append(')') }

  override fun fromJson(reader: JsonReader): CorregirUbicacionResponse {
    var ok: Boolean? = null
    var lat: Double? = null
    var lon: Double? = null
    var movedM: Int? = null
    var fuente: String? = null
    var aviso: String? = null
    // Starts with every bit set. Reading fuente clears bit 4 and reading aviso clears bit 5; bits
    // still set mark parameters that should take their declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given as JSON null throws here, while a key that never appears throws
        // missingProperty after the loop.
        0 -> {
          // ok
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        // lat, lon and moved_m never touch the mask, so an absent key and a JSON null both leave
        // null.
        1 -> {
          // lat
          lat = nullableDoubleAdapter.fromJson(reader)
        }
        2 -> {
          // lon
          lon = nullableDoubleAdapter.fromJson(reader)
        }
        3 -> {
          // movedM
          movedM = nullableIntAdapter.fromJson(reader)
        }
        4 -> {
          // fuente
          fuente = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // aviso
          aviso = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xffffffcf only when bits 4 and 5 were both cleared. For
    // {"ok":true,"fuente":"x"} it ends as 0xffffffef, so the reflective path runs and aviso takes
    // its default.
    if (mask0 == 0xffffffcf.toInt()) {
      return CorregirUbicacionResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        lat = lat,
        lon = lon,
        moved_m = movedM,
        fuente = fuente,
        aviso = aviso
      )
    } else {
      // The synthetic constructor takes the six values, the int mask and a marker argument passed
      // as null. It substitutes the default for each parameter whose bit is still set.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CorregirUbicacionResponse> =
        this.constructorRef ?:
            CorregirUbicacionResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          ok ?: throw Util.missingProperty("ok", "ok", reader),
          lat,
          lon,
          movedM,
          fuente,
          aviso,
          mask0,
          null
      )
    }
  }

  /**
   * For nullable values, wrap the adapter with nullSafe(). Null fields go to the nullable
   * adapters, and the writer's serializeNulls setting decides whether their keys appear.
   */
  override fun toJson(writer: JsonWriter, value_: CorregirUbicacionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("moved_m")
    nullableIntAdapter.toJson(writer, value_.moved_m)
    writer.name("fuente")
    nullableStringAdapter.toJson(writer, value_.fuente)
    writer.name("aviso")
    nullableStringAdapter.toJson(writer, value_.aviso)
    writer.endObject()
  }
}
