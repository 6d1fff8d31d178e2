/*
 * Converts JSON objects to and from MarcasDto with Moshi. Four keys go through the nullable String
 * adapter, and soltado goes through the SoltadoDto adapter. fromJson records the keys it sees in a
 * bitmask. When all five keys appear, it builds the object directly; otherwise it uses Kotlin's
 * default-argument constructor, so absent keys get the class defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarcasDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MarcasDto>() {
  /**
   * Each name's index is both its case number from selectName and its bit in mask0, so reordering
   * this list means changing both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("en_camino", "llegue",
      "primera_llegada", "retomado", "soltado")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "en_camino")

  private val nullableSoltadoDtoAdapter: JsonAdapter<SoltadoDto?> =
      moshi.adapter(SoltadoDto::class.java, emptySet(), "soltado")

  /**
   * Holds the default-argument constructor, found by reflection the first time it is needed and
   * then cached; concurrent first calls just repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MarcasDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("MarcasDto").append(')') }

  override fun fromJson(reader: JsonReader): MarcasDto {
    var en_camino: String? = null
    var llegue: String? = null
    var primera_llegada: String? = null
    var retomado: String? = null
    var soltado: SoltadoDto? = null
    // All bits start set, and reading a key clears its own bit, so a set bit marks an absent key.
    // A key sent as JSON null still clears its bit and yields null, not the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          en_camino = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          llegue = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          primera_llegada = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          retomado = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          soltado = nullableSoltadoDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with bits 0 to 4 cleared. If soltado is missing, the mask stays 0xfffffff0
    // and the else branch runs.
    return if (mask0 == (0xffffffe0).toInt()) {
      MarcasDto(
        en_camino = en_camino,
        llegue = llegue,
        primera_llegada = primera_llegada,
        retomado = retomado,
        soltado = soltado
      )
    } else {
      val localConstructor: Constructor<MarcasDto> = this.constructorRef ?:
      MarcasDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, SoltadoDto::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the DefaultConstructorMarker slot, and the set bits in mask0
      // choose which arguments take their defaults.
      localConstructor.newInstance(
        en_camino,
        llegue,
        primera_llegada,
        retomado,
        soltado,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MarcasDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("en_camino")
    nullableStringAdapter.toJson(writer, value_.en_camino)
    writer.name("llegue")
    nullableStringAdapter.toJson(writer, value_.llegue)
    writer.name("primera_llegada")
    nullableStringAdapter.toJson(writer, value_.primera_llegada)
    writer.name("retomado")
    nullableStringAdapter.toJson(writer, value_.retomado)
    writer.name("soltado")
    nullableSoltadoDtoAdapter.toJson(writer, value_.soltado)
    writer.endObject()
  }
}
