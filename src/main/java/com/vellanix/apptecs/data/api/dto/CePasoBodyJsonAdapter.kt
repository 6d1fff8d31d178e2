/*
 * Reads and writes CePasoBody as a JSON object with the keys op, id_cable, lat, lon, nota and id,
 * passing each value to a per-type adapter obtained from the Moshi instance. fromJson walks the
 * object once, stores each recognised value and clears one mask bit for each optional key it sees.
 * After the object ends, the mask picks either the plain constructor or a reflective one that
 * fills absent keys with their declared defaults. That reflective constructor is looked up once
 * and cached in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CePasoBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CePasoBody>() {
  /**
   * selectName returns the position of a key in this list, so the when branches 0 to 5 in fromJson
   * depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("op", "id_cable", "lat", "lon",
      "nota", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "op")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "id_cable")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "lat")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "nota")

  /**
   * Cache for the constructor that takes a mask; concurrent first calls may each look it up, and
   * the later write only replaces an equal value.
   */
  @Volatile
  private var constructorRef: Constructor<CePasoBody>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("CePasoBody").append(')') }

  override fun fromJson(reader: JsonReader): CePasoBody {
    var op: String? = null
    var id_cable: Int? = null
    var lat: Double? = null
    var lon: Double? = null
    var nota: String? = null
    var id: Int? = null
    // Bit i matches key index i, and a set bit means that parameter takes its default; bit 0 for
    // op is never cleared because op has no default here.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for op fails at this point, while a missing op fails only after the loop.
        0 -> op = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("op", "op", reader)
        1 -> {
          id_cable = nullableIntAdapter.fromJson(reader)
          // The bit is cleared even for an explicit null, so a null that is present overrides the
          // default with null.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          nota = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc1 has bits 1 to 5 clear, which happens only when every optional key appeared.
    // Example: {"op":"a","lat":1.0} leaves 0xfffffffb, so the else branch runs and id_cable, lon,
    // nota and id take their defaults.
    return if (mask0 == 0xffffffc1.toInt()) {
      CePasoBody(
        op = op ?: throw Util.missingProperty("op", "op", reader),
        id_cable = id_cable,
        lat = lat,
        lon = lon,
        nota = nota,
        id = id
      )
    } else {
      @Suppress("UNCHECKED_CAST") val localConstructor =  
          this.constructorRef ?:
              CePasoBody::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
              String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask and null marker select the defaults-filling constructor signature looked
      // up above.
      localConstructor.newInstance(
          op ?: throw Util.missingProperty("op", "op", reader),
          id_cable,
          lat,
          lon,
          nota,
          id,
          mask0,  
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CePasoBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null; the writer's settings decide whether a
    // null pair appears in the output.
    writer.beginObject()
    writer.name("op")
    stringAdapter.toJson(writer, value_.op)
    writer.name("id_cable")
    nullableIntAdapter.toJson(writer, value_.id_cable)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("nota")
    nullableStringAdapter.toJson(writer, value_.nota)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
