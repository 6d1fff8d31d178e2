/*
 * Converts between JSON objects and FallaBonoDto, whose five fields are all nullable strings.
 * fromJson reads keys by their position in options and records in a bit mask which keys appeared.
 * If every key appeared it calls the plain constructor; otherwise it calls a cached reflective
 * defaults constructor. toJson writes the five keys in a fixed order. Both directions share one
 * nullable String adapter, and the cached constructor is the only state kept between calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FallaBonoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FallaBonoDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fecha_in", "tipo", "solucion",
      "observaciones", "tecnico_nombre")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "fecha_in")

  /**
   * Cached after the first reflective lookup; volatile so that a constructor stored by one thread
   * is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<FallaBonoDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("FallaBonoDto").append(')') }

  override fun fromJson(reader: JsonReader): FallaBonoDto {
    var fecha_in: String? = null
    var tipo: String? = null
    var solucion: String? = null
    var observaciones: String? = null
    var tecnico_nombre: String? = null
    // Starts with all bits set, and each key read clears its own bit. An explicit JSON null
    // therefore still counts as present, while an absent key leaves its bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          fecha_in = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          solucion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          observaciones = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          tecnico_nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the low five bits are used, so this holds only when all five keys appeared. If tipo is
    // missing, the mask ends as 0xffffffe2 and the reflective path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FallaBonoDto(
          fecha_in = fecha_in,
          tipo = tipo,
          solucion = solucion,
          observaciones = observaciones,
          tecnico_nombre = tecnico_nombre
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FallaBonoDto> = this.constructorRef ?:
          FallaBonoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the defaults constructor which arguments to replace with the class's own
      // default values; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          fecha_in, tipo, solucion, observaciones, tecnico_nombre, mask0, null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: FallaBonoDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fecha_in")
    nullableStringAdapter.toJson(writer, value.fecha_in)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value.tipo)
    writer.name("solucion")
    nullableStringAdapter.toJson(writer, value.solucion)
    writer.name("observaciones")
    nullableStringAdapter.toJson(writer, value.observaciones)
    writer.name("tecnico_nombre")
    nullableStringAdapter.toJson(writer, value.tecnico_nombre)
    writer.endObject()
  }
}
