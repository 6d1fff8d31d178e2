/*
 * Reads and writes PuertoRackDto JSON with Moshi, where all five string properties are optional.
 * While reading, a bit mask records which names appeared. If all five appeared, the primary
 * constructor is called. Otherwise the Kotlin defaults constructor is looked up by reflection
 * once, cached, and called with the mask so that absent properties take their declared defaults.
 * Writing passes all five names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PuertoRackDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PuertoRackDto>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("nombre", "estado", "va_a", "sigue", "nota")

  /**
   * One delegate serves all five properties, since each is a nullable String.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  /**
   * Filled on first use. Volatile makes the cached value visible to other threads, and a race at
   * worst repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PuertoRackDto>? = null

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PuertoRackDto").append(')') }

  public override fun fromJson(reader: JsonReader): PuertoRackDto {
    var nombre: String? = null
    var estado: String? = null
    var va_a: String? = null
    var sigue: String? = null
    var nota: String? = null
    // Starts with all bits set. Bit i is cleared when the name at options index i is read, so a
    // bit still set marks that parameter as absent, to be given its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          estado = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          va_a = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          sigue = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          nota = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when all five low bits are cleared. For example, reading only "nombre" and
    // "nota" leaves mask0 at 0xffffffee, which takes the reflective path instead.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PuertoRackDto(
          nombre = nombre,
          estado = estado,
          va_a = va_a,
          sigue = sigue,
          nota = nota
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?: run {
      // The parameter types are the five Strings, the Int mask and the marker type. They must line
      // up with the newInstance arguments below.
      val localConstructor =
          PuertoRackDto::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
      localConstructor
    }
    // The trailing null fills the marker parameter.
    return localConstructor.newInstance(
        nombre,
        estado,
        va_a,
        sigue,
        nota,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PuertoRackDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("va_a")
    nullableStringAdapter.toJson(writer, value_.va_a)
    writer.name("sigue")
    nullableStringAdapter.toJson(writer, value_.sigue)
    writer.name("nota")
    nullableStringAdapter.toJson(writer, value_.nota)
    writer.endObject()
  }
}
