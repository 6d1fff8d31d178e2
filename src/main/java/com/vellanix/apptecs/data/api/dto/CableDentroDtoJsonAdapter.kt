/*
 * Converts CableDentroDto to and from a JSON object whose ten keys match its constructor
 * parameters, all nullable with null defaults. fromJson reads each known key through a delegate
 * adapter for its type and records in a bit mask which keys appeared. It then calls the
 * constructor directly, or, if any key was absent, a reflectively found defaults constructor so
 * the class's own default values apply. That constructor is cached in constructorRef after first
 * use. toJson writes every field in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CableDentroDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CableDentroDto>() {
  /**
   * The key order fixes the indices that selectName returns below and the bit each key clears in
   * mask0, where index n clears bit n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "tipo", "estado", "hilos",
      "metros", "otro", "rumbo", "grados", "tramo")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nombre")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
      "grados")

  /**
   * tramo is a list of lists of boxed doubles, for example [[1.5, 2.0], [3.0, 4.25]]; the nested
   * parameterized type lets Moshi read both levels.
   */
  private val nullableListOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java,
      Double::class.javaObjectType)), emptySet(), "tramo")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CableDentroDto").append(')')
    }

  override fun fromJson(reader: JsonReader): CableDentroDto {
    var id: Int? = null
    var nombre: String? = null
    var tipo: String? = null
    var estado: String? = null
    var hilos: Int? = null
    var metros: Int? = null
    var otro: String? = null
    var rumbo: String? = null
    var grados: Double? = null
    var tramo: List<List<Double>>? = null
    // Starts with every bit set, and each key read clears its own bit, so a bit still set means
    // that parameter was absent and needs its default; a key present with a JSON null still clears
    // its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x01.inv()
        }
        1 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x02.inv()
        }
        2 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x04.inv()
        }
        3 -> {
          estado = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x08.inv()
        }
        4 -> {
          hilos = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          metros = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          otro = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          rumbo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          grados = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          tramo = nullableListOfListOfDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all ten low bits cleared, mask0 equals 0xfffffc00; if only id and tramo arrive, mask0
    // is -1 and ~0x01 and ~0x200 = 0xfffffdfe, so the else branch runs.
    return if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      CableDentroDto(
          id = id,
          nombre = nombre,
          tipo = tipo,
          estado = estado,
          hilos = hilos,
          metros = metros,
          otro = otro,
          rumbo = rumbo,
          grados = grados,
          tramo = tramo,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CableDentroDto> = this.constructorRef ?:
          CableDentroDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, String::class.java, Double::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caching skips the reflective lookup on later calls; two threads arriving first may
          // both look it up, and each stores an equivalent constructor.
          this.constructorRef = it
        }
      // The Kotlin defaults constructor takes the values, then the mask telling it which
      // parameters to replace with their defaults, then a null marker; values passed for masked
      // parameters are ignored.
      localConstructor.newInstance(id, nombre, tipo, estado, hilos, metros, otro, rumbo, grados, tramo,
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CableDentroDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null fields go through the delegates too, so whether they appear as null or are dropped
    // depends on the writer's serializeNulls setting.
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("hilos")
    nullableIntAdapter.toJson(writer, value_.hilos)
    writer.name("metros")
    nullableIntAdapter.toJson(writer, value_.metros)
    writer.name("otro")
    nullableStringAdapter.toJson(writer, value_.otro)
    writer.name("rumbo")
    nullableStringAdapter.toJson(writer, value_.rumbo)
    writer.name("grados")
    nullableDoubleAdapter.toJson(writer, value_.grados)
    writer.name("tramo")
    nullableListOfListOfDoubleAdapter.toJson(writer, value_.tramo)
    writer.endObject()
  }
  /**
   * Volatile so that a constructor stored by one thread is seen by other threads.
   */
  @Volatile
  private var constructorRef: Constructor<CableDentroDto>? = null
}
