/*
 * Converts between JSON objects and ReporteCerradoDto with Moshi. fromJson reads the object's keys
 * one at a time, hands each value to an int, nullable-string or boolean adapter, and records in a
 * bitmask whether the defaulted tiene_firma field was seen. If it was, the constructor is called
 * directly. Otherwise the Kotlin default-arguments constructor is found by reflection, cached, and
 * called. toJson writes the nine fields back in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [ReporteCerradoDto].
 */
public class ReporteCerradoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReporteCerradoDto>() {
  /**
   * The order of these names matters: selectName returns the position in this list, and the when
   * branches in fromJson depend on those indexes.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "tipo", "fecha_in",
      "fecha_prog", "fecha_out", "solucion", "observaciones", "tecnico", "tiene_firma")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tipo")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "tiene_firma")

  /**
   * Holds the constructor once reflection has found it. Volatile makes a value stored by one
   * thread visible to others. Concurrent lookups store the same constructor, so a race does no
   * harm.
   */
  @Volatile
  private var constructorRef: Constructor<ReporteCerradoDto>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(ReporteCerradoDto)"

  public override fun fromJson(reader: JsonReader): ReporteCerradoDto {
    var id: Int? = null
    var tipo: String? = null
    var fechaIn: String? = null
    var fechaProg: String? = null
    var fechaOut: String? = null
    var solucion: String? = null
    var observaciones: String? = null
    var tecnico: String? = null
    var tiene_firma: Boolean? = false
    // All bits start set, meaning every defaulted parameter is still missing. Bit 8 is cleared
    // when tiene_firma is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Gives -1 for a name not in options. That key and its value are skipped, so unknown fields
      // are ignored.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for id fails at once. A missing id is only caught when the object is built.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> tipo = nullableStringAdapter.fromJson(reader)
        2 -> fechaIn = nullableStringAdapter.fromJson(reader)
        3 -> fechaProg = nullableStringAdapter.fromJson(reader)
        4 -> fechaOut = nullableStringAdapter.fromJson(reader)
        5 -> solucion = nullableStringAdapter.fromJson(reader)
        6 -> observaciones = nullableStringAdapter.fromJson(reader)
        7 -> tecnico = nullableStringAdapter.fromJson(reader)
        8 -> {
          tiene_firma = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tiene_firma",
              "tiene_firma", reader)
          // Clears bit 8, which is tiene_firma's position in the constructor.
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // For example, {"id":1,"tiene_firma":true} clears bit 8, so mask0 equals 0xfffffeff and the
    // direct path is taken. If tiene_firma is absent, mask0 stays -1 and the reflection path runs.
    if (mask0 == 0xfffffeff.toInt()) {
      // Every defaulted parameter was read, so the constructor can be called directly

      return ReporteCerradoDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        tipo = tipo,
        fecha_in = fechaIn,
        fecha_prog = fechaProg,
        fecha_out = fechaOut,
        solucion = solucion,
        observaciones = observaciones,
        tecnico = tecnico,
        tiene_firma = tiene_firma!!
      )
    }

    // Reflection lookup
    var localConstructor: Constructor<ReporteCerradoDto>? = this.constructorRef
    if (localConstructor == null) {
      // The mask and the marker are added after the nine parameters. The constructor uses its own
      // default for any parameter whose mask bit is still set, so the false passed for tiene_firma
      // is ignored.
      localConstructor = ReporteCerradoDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        tipo,
        fechaIn,
        fechaProg,
        fechaOut,
        solucion,
        observaciones,
        tecnico,
        tiene_firma,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ReporteCerradoDto?) {
    if (value_ == null) {
      // Null values are rejected here. Callers must wrap this adapter with nullSafe to write null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("fecha_in")
    nullableStringAdapter.toJson(writer, value_.fecha_in)
    writer.name("fecha_prog")
    nullableStringAdapter.toJson(writer, value_.fecha_prog)
    writer.name("fecha_out")
    nullableStringAdapter.toJson(writer, value_.fecha_out)
    writer.name("solucion")
    nullableStringAdapter.toJson(writer, value_.solucion)
    writer.name("observaciones")
    nullableStringAdapter.toJson(writer, value_.observaciones)
    writer.name("tecnico")
    nullableStringAdapter.toJson(writer, value_.tecnico)
    writer.name("tiene_firma")
    booleanAdapter.toJson(writer, value_.tiene_firma)
    writer.endObject()
  }
}
