/*
 * Converts JSON objects to and from MetaAltasDto with Moshi. fromJson records the keys it sees in
 * a seven-bit mask. When all seven appear, it calls the normal constructor; otherwise it calls
 * Kotlin's default-argument constructor, which fills absent fields from MetaAltasDto's declared
 * defaults. toJson writes all seven keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MetaAltasDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MetaAltasDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mes", "mes_nombre", "altas",
      "meta", "proyeccion", "pendientes", "acciones")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "mes")

  /**
   * Moshi's Int adapter serves the four counters. Unlike the string fields, a JSON null for a
   * counter is rejected in fromJson instead of being stored.
   */
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "altas")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "acciones")

  @Volatile
  private var constructorRef: Constructor<MetaAltasDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MetaAltasDto").append(')') }

  override fun fromJson(reader: JsonReader): MetaAltasDto {
    var mes: String? = null
    var mes_nombre: String? = null
    // The starting 0 never becomes a value: an absent key keeps its mask bit set, and the
    // constructor then substitutes the declared default.
    var altas: Int? = 0
    var meta: Int? = 0
    var proyeccion: Int? = 0
    var pendientes: Int? = 0
    var acciones: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mes = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          mes_nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          // Util.unexpectedNull builds a JsonDataException naming the field and the reader path,
          // so {"altas": null} fails the whole parse instead of falling back to 0.
          altas = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("altas", "altas", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          meta = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          proyeccion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("proyeccion",
              "proyeccion", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          pendientes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pendientes",
              "pendientes", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          acciones = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acciones",
              "acciones", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        -1 -> {
          // An unknown key is skipped, name and value, so the next name is read in step. A
          // repeated key overwrites the earlier value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with bits 0 to 6 cleared. For example, {"mes":"x","altas":5} clears bits 0
    // and 2 and leaves 0xfffffffa. The else branch then builds the object with meta, proyeccion
    // and pendientes at 0 and acciones empty.
    return if (mask0 == (0xffffff80).toInt()) {
      // Reaching this branch means every field was read and null-checked, so each cast holds.
      @Suppress("UNCHECKED_CAST")
      MetaAltasDto(
        mes = mes,
        mes_nombre = mes_nombre,
        altas = altas as kotlin.Int,
        meta = meta as kotlin.Int,
        proyeccion = proyeccion as kotlin.Int,
        pendientes = pendientes as kotlin.Int,
        acciones = acciones as kotlin.collections.List<kotlin.String>
      )
    } else {
      // These types must match the synthetic constructor exactly: primitive int for the counters,
      // raw List, then the mask int and the marker. The constructor is found once and cached.
      val localConstructor: Constructor<MetaAltasDto> = this.constructorRef ?:
          MetaAltasDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          mes,
          mes_nombre,
          altas,
          meta,
          proyeccion,
          pendientes,
          acciones,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MetaAltasDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mes")
    nullableStringAdapter.toJson(writer, value_.mes)
    writer.name("mes_nombre")
    nullableStringAdapter.toJson(writer, value_.mes_nombre)
    writer.name("altas")
    intAdapter.toJson(writer, value_.altas)
    writer.name("meta")
    intAdapter.toJson(writer, value_.meta)
    writer.name("proyeccion")
    intAdapter.toJson(writer, value_.proyeccion)
    writer.name("pendientes")
    intAdapter.toJson(writer, value_.pendientes)
    writer.name("acciones")
    listOfStringAdapter.toJson(writer, value_.acciones)
    writer.endObject()
  }
}
