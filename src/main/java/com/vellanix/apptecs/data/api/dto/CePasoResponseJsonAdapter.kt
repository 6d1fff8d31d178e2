/*
 * Converts CePasoResponse to and from a JSON object with twelve keys, handing each value to one of
 * four per-type adapters obtained from Moshi, with one adapter shared by every field of the same
 * type. fromJson reads keys in any order, skips unknown ones, and clears a bit in mask0 for each
 * known key it sees, even when the value is null. After the object ends, the mask decides between
 * calling the constructor directly and calling a cached reflective constructor that substitutes
 * defaults for keys that never appeared. toJson emits all twelve keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CePasoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CePasoResponse>() {
  /**
   * selectName returns the position in this list, so the branch numbers 0 to 11 in fromJson depend
   * on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "id", "nombre", "lat", "lon",
      "id_cable", "nombre_cable", "distancia_m", "segmento_a", "segmento_b", "cable_unido",
      "fotos_movidas")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "ok")

  /**
   * Shared by id, id_cable, segmento_a, segmento_b, cable_unido and fotos_movidas.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "nombre")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "lat")

  @Volatile
  private var constructorRef: Constructor<CePasoResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CePasoResponse").append(')') }

  override fun fromJson(reader: JsonReader): CePasoResponse {
    var ok: Boolean? = null
    var id: Int? = null
    var nombre: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var id_cable: Int? = null
    var nombre_cable: String? = null
    var distancia_m: Double? = null
    var segmento_a: Int? = null
    var segmento_b: Int? = null
    var cable_unido: Int? = null
    var fotos_movidas: Int? = null
    // Bit i matches key index i in options; every bit starts set, meaning use the default, and
    // bits 12 and up stay set throughout.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped, so extra fields do not break decoding; a repeated known key
      // simply overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          // Each branch clears only its own bit, so the order in which keys arrive has no effect
          // on the final mask.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          id_cable = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          nombre_cable = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          distancia_m = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          segmento_a = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          segmento_b = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          cable_unido = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          fotos_movidas = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff000 has bits 0 to 11 clear, which is reached only when all twelve keys were present.
    // Example: {"ok":true,"id":7} clears bits 0 and 1, giving 0xfffffffc, so the reflective branch
    // runs with ten fields defaulted.
    return if (mask0 == 0xfffff000.toInt()) {
      CePasoResponse(
        ok = ok,
        id = id,
        nombre = nombre,
        lat = lat,
        lon = lon,
        id_cable = id_cable,
        nombre_cable = nombre_cable,
        distancia_m = distancia_m,
        segmento_a = segmento_a,
        segmento_b = segmento_b,
        cable_unido = cable_unido,
        fotos_movidas = fotos_movidas
      )
    } else {
      // The parameter list mirrors the twelve fields, then an int mask and the marker type; any
      // change to the data class's fields or their types needs the same change here and in the
      // arguments below.
      @Suppress("UNCHECKED_CAST") val localConstructor =  
          this.constructorRef ?:
              CePasoResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
              Int::class.javaObjectType, String::class.java, Double::class.javaObjectType,
              Double::class.javaObjectType, Int::class.javaObjectType, String::class.java,
              Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
              Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For each slot whose mask bit is set, the constructor ignores the null argument passed and
      // uses the declared default; the final null fills the marker slot.
      localConstructor.newInstance(
          ok,
          id,
          nombre,
          lat,
          lon,
          id_cable,
          nombre_cable,
          distancia_m,
          segmento_a,
          segmento_b,
          cable_unido,
          fotos_movidas,
          mask0,  
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CePasoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys come out in declaration order whatever the input order was; null values are handed to
    // the writer, whose settings decide whether those pairs appear.
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("id_cable")
    nullableIntAdapter.toJson(writer, value_.id_cable)
    writer.name("nombre_cable")
    nullableStringAdapter.toJson(writer, value_.nombre_cable)
    writer.name("distancia_m")
    nullableDoubleAdapter.toJson(writer, value_.distancia_m)
    writer.name("segmento_a")
    nullableIntAdapter.toJson(writer, value_.segmento_a)
    writer.name("segmento_b")
    nullableIntAdapter.toJson(writer, value_.segmento_b)
    writer.name("cable_unido")
    nullableIntAdapter.toJson(writer, value_.cable_unido)
    writer.name("fotos_movidas")
    nullableIntAdapter.toJson(writer, value_.fotos_movidas)
    writer.endObject()
  }
}
