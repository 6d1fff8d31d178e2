/*
 * Converts between JSON objects and RacksSitioDto with Moshi, using one nullable Int delegate and
 * one nullable String delegate shared by the three text fields. fromJson reads known keys into
 * locals and clears one mask bit per key seen. It then calls the constructor directly or, when
 * keys are missing, goes through a cached reflective constructor so that absent keys take their
 * declared defaults. toJson always writes all four names.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RacksSitioDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RacksSitioDto>() {
  /**
   * Indexes returned by selectName follow this order and must match the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "resumen",
      "generado")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  @Volatile
  private var constructorRef: Constructor<RacksSitioDto>? = null

  /**
   * 35 is the exact length: 21 for the prefix, 13 for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RacksSitioDto").append(')') }

  override fun fromJson(reader: JsonReader): RacksSitioDto {
    var id: Int? = null
    var nombre: String? = null
    var resumen: String? = null
    var generado: String? = null
    // Bits 0x1 through 0x8 stand for id, nombre, resumen and generado; a bit still set after the
    // loop means that key never appeared.
    var mask = -1
    reader.beginObject()
    // A repeated key overwrites the earlier value, and unknown keys are skipped together with
    // their values.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = nullableIntAdapter.fromJson(reader)
          mask = mask and (0x1).inv()
        }
        1 -> {
          // nombre
          nombre = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x2).inv()
        }
        2 -> {
          // resumen
          resumen = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x4).inv()
        }
        3 -> {
          // generado
          generado = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x8).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when all four low bits are clear. With just nombre present, mask is 0xfffffffd and the
    // reflective path runs.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RacksSitioDto(
        id = id,
        nombre = nombre,
        resumen = resumen,
        generado = generado
      )
    }
    // The lookup happens once and is cached, and the mask tells Kotlin's default-argument
    // constructor which parameters to default.
    val localConstructor: Constructor<RacksSitioDto> = this.constructorRef ?:
        RacksSitioDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      id,
      nombre,
      resumen,
      generado,
      mask,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RacksSitioDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("resumen")
    nullableStringAdapter.toJson(writer, value_.resumen)
    writer.name("generado")
    nullableStringAdapter.toJson(writer, value_.generado)
    writer.endObject()
  }
}
