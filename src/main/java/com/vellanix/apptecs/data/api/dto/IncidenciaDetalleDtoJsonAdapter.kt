/*
 * Converts IncidenciaDetalleDto to and from JSON with Moshi. fromJson matches each key against
 * options, reads it with one of four shared adapters, and records in a bit mask which defaulted
 * fields were present. If all ten were present it calls the constructor directly. Otherwise it
 * uses the Kotlin synthetic defaults constructor, found by reflection once and cached in
 * constructorRef, so absent fields get their declared defaults. toJson writes all twelve
 * properties in the order of options.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class IncidenciaDetalleDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IncidenciaDetalleDto>() {
  /**
   * The capacity 42 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 20
   * for IncidenciaDetalleDto, and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(")
      append("IncidenciaDetalleDto").append(')')
    }

  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson; an unlisted key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "titulo",
      "severidad",
      "estado",
      "abierta",
      "fecha_inicio",
      "fecha_fin",
      "descripcion",
      "direccion",
      "auto_detectado",
      "responsable",
      "rol")

  /**
   * Shared by id and severidad, just as stringAdapter serves titulo and rol and booleanAdapter
   * serves abierta and auto_detectado.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "titulo")

  /**
   * Serves the six String? fields, whose null result is stored as is instead of raising an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "estado")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "abierta")

  /**
   * Filled lazily on the first reflective call. If two threads race on that first call, each may
   * look the constructor up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<IncidenciaDetalleDto>? = null

  override fun fromJson(reader: JsonReader): IncidenciaDetalleDto {
    // Bit i stands for constructor parameter i. Starting at -1 marks every parameter as absent,
    // and reading each defaulted field clears its bit.
    var _mask0 = -1
    var id: Int? = null
    var titulo: String? = null
    // Values such as 0 and false are only placeholders. While a field's bit stays set, the
    // defaults constructor replaces them with 3, true, false or apoyo.
    var severidad: Int? = 0
    var estado: String? = null
    var abierta: Boolean? = false
    var fecha_inicio: String? = null
    var fecha_fin: String? = null
    var descripcion: String? = null
    var direccion: String? = null
    var auto_detectado: Boolean? = false
    var responsable: String? = null
    var rol: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value, and clearing its bit a
      // second time changes nothing.
      when (reader.selectName(options)) {
        // id and titulo clear no mask bit. A JSON null throws unexpectedNull here, while an absent
        // key throws missingProperty later.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> titulo = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("titulo", "titulo", reader)
        2 -> {
          severidad = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("severidad", "severidad", reader)
          // 0xfffffffb clears bit 2, the position of severidad. A JSON null throws instead of
          // falling back to 3.
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // JSON null still counts as present, so the bit is cleared and null is stored.
          estado = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          abierta = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("abierta", "abierta", reader)
          _mask0 = _mask0 and 0xffffffef.toInt()
        }
        5 -> {
          fecha_inicio = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          fecha_fin = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          descripcion = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          direccion = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          auto_detectado = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("auto_detectado", "auto_detectado", reader)
          _mask0 = _mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          responsable = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // An explicit JSON null for rol throws instead of yielding apoyo.
          rol = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rol", "rol", reader)
          _mask0 = _mask0 and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff003 has bits 2 to 11 cleared, which happens only when all ten defaulted fields were
    // read. For example, a body without severidad leaves bit 2 set, so the mask is 0xfffff007 and
    // the reflective branch runs.
    if (_mask0 == 0xfffff003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return IncidenciaDetalleDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          titulo = titulo ?: throw Util.missingProperty("titulo", "titulo", reader),
          severidad = severidad!!,
          estado = estado,
          abierta = abierta!!,
          fecha_inicio = fecha_inicio,
          fecha_fin = fecha_fin,
          descripcion = descripcion,
          direccion = direccion,
          auto_detectado = auto_detectado!!,
          responsable = responsable,
          rol = rol!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          IncidenciaDetalleDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Passes the twelve properties, then the mask, then null for the marker slot. The
      // constructor applies each default whose bit is still set, so severidad passed as 0 becomes
      // 3.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          titulo ?: throw Util.missingProperty("titulo", "titulo", reader),
          severidad,
          estado,
          abierta,
          fecha_inicio,
          fecha_fin,
          descripcion,
          direccion,
          auto_detectado,
          responsable,
          rol,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: IncidenciaDetalleDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Writes every property, nullable ones included, in the same order as options.
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("titulo")
    stringAdapter.toJson(writer, value_.titulo)
    writer.name("severidad")
    intAdapter.toJson(writer, value_.severidad)
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("abierta")
    booleanAdapter.toJson(writer, value_.abierta)
    writer.name("fecha_inicio")
    nullableStringAdapter.toJson(writer, value_.fecha_inicio)
    writer.name("fecha_fin")
    nullableStringAdapter.toJson(writer, value_.fecha_fin)
    writer.name("descripcion")
    nullableStringAdapter.toJson(writer, value_.descripcion)
    writer.name("direccion")
    nullableStringAdapter.toJson(writer, value_.direccion)
    writer.name("auto_detectado")
    booleanAdapter.toJson(writer, value_.auto_detectado)
    writer.name("responsable")
    nullableStringAdapter.toJson(writer, value_.responsable)
    writer.name("rol")
    stringAdapter.toJson(writer, value_.rol)
    writer.endObject()
  }
}
