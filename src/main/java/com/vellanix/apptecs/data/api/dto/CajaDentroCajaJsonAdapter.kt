/*
 * Converts a CajaDentroCaja to and from a JSON object with seven optional keys. fromJson matches
 * each key against options by position, keeps the value in a local and clears that key's bit in
 * mask0. After endObject, the mask decides between the primary constructor and a cached
 * constructor that fills in defaults. toJson writes the same seven names in a fixed order. Fields
 * of the same type share one value adapter, and constructorRef is the only state kept between
 * calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CajaDentroCajaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CajaDentroCaja>() {
  /**
   * selectName returns an index into this list, so the order here must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "letrero", "tipo",
      "estado", "lat", "lon")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "lat")

  /**
   * The constructor is cached after the first partially filled object is read; volatile lets other
   * threads see a reference that one thread stored.
   */
  @Volatile
  private var constructorRef: Constructor<CajaDentroCaja>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CajaDentroCaja").append(')') }

  override fun fromJson(reader: JsonReader): CajaDentroCaja {
    var `id`: Int? = null
    var `nombre`: String? = null
    var `letrero`: String? = null
    var `tipo`: String? = null
    var `estado`: String? = null
    var `lat`: Double? = null
    var `lon`: Double? = null
    // All bits start set, and reading a key clears its bit even when the JSON value is null, so an
    // explicit null is told apart from an absent key. A repeated key overwrites the local and
    // clears the same bit again.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          `id` = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          `nombre` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          `letrero` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          `tipo` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          `estado` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          `lat` = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          `lon` = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0–6 are all cleared, leaving 0xffffff80, only when all seven keys appeared. For
    // example, JSON with only "id" and "lat" leaves 0xffffffde, so the reflective path runs.
    if (mask0 == 0xffffff80.toInt()) {
      return CajaDentroCaja(
        id = id,
        nombre = nombre,
        letrero = letrero,
        tipo = tipo,
        estado = estado,
        lat = lat,
        lon = lon,
      )
    }
    // Kotlin's default-argument constructor uses each set low bit of the mask to mean "use this
    // parameter's default", and the trailing null fills the marker parameter.
    val localConstructorRef = constructorRef
        ?: CajaDentroCaja::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructorRef.newInstance(
      id,
      nombre,
      letrero,
      tipo,
      estado,
      lat,
      lon,
      mask0,
      null,
    )
  }

  /**
   * A null input throws instead of writing JSON null; whether null properties appear in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: CajaDentroCaja?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("letrero")
    nullableStringAdapter.toJson(writer, value_.letrero)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.endObject()
  }
}
