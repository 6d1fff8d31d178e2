/*
 * Converts between JSON objects and RackDto with Moshi. Construction takes one delegate adapter
 * per property type from the given Moshi. fromJson hands each known key's value to its delegate
 * and records in a bitmask which keys appeared, then builds the result from that mask. toJson
 * writes the five properties back in a fixed order. The cached constructor is the only state
 * shared between calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RackDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RackDto>() {
  /**
   * selectName returns a name's index in this list, so this order must match the numbered branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "resumen",
      "filas", "sin_lugar")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  private val nullableListOfFilaRackDtoAdapter:
      JsonAdapter<List<FilaRackDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FilaRackDto::class.java),
      emptySet(), "filas")

  private val nullableListOfEquipoRackDtoAdapter:
      JsonAdapter<List<EquipoRackDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EquipoRackDto::class.java),
      emptySet(), "sin_lugar")

  /**
   * Filled on the first object that lacks a key; concurrent first calls may each look it up, and
   * later calls reuse the stored one.
   */
  @Volatile
  private var constructorRef: Constructor<RackDto>? = null

  /**
   * 29 is the exact length: 21 for the prefix, 7 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("RackDto").append(')') }

  override fun fromJson(reader: JsonReader): RackDto {
    var id: Int? = null
    var nombre: String? = null
    var resumen: String? = null
    var filas: List<FilaRackDto>? = null
    var sin_lugar: List<EquipoRackDto>? = null
    // Starts with every bit set, and each key read clears its own bit, from 0x1 for id to 0x10 for
    // sin_lugar. A key given as JSON null still clears its bit, so it yields null rather than the
    // default.
    var mask = -1
    reader.beginObject()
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
          // filas
          filas = nullableListOfFilaRackDtoAdapter.fromJson(reader)
          mask = mask and (0x8).inv()
        }
        4 -> {
          // sin_lugar
          sin_lugar = nullableListOfEquipoRackDtoAdapter.fromJson(reader)
          mask = mask and (0x10).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input holding only id and filas, mask ends as 0xfffffff6, so this branch is skipped.
    if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RackDto(
        id = id,
        nombre = nombre,
        resumen = resumen,
        filas = filas,
        sin_lugar = sin_lugar
      )
    }
    // Kotlin's synthetic default-argument constructor takes the values, the mask and a marker;
    // each set bit picks that parameter's default, as for nombre, resumen and sin_lugar in the
    // example above.
    val localConstructor: Constructor<RackDto> = this.constructorRef ?:
        RackDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, List::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    return localConstructor.newInstance(
      id,
      nombre,
      resumen,
      filas,
      sin_lugar,
      mask,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RackDto?) {
    // Callers who need a null written as JSON null must wrap this adapter with nullSafe().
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
    writer.name("filas")
    nullableListOfFilaRackDtoAdapter.toJson(writer, value_.filas)
    writer.name("sin_lugar")
    nullableListOfEquipoRackDtoAdapter.toJson(writer, value_.sin_lugar)
    writer.endObject()
  }
}
