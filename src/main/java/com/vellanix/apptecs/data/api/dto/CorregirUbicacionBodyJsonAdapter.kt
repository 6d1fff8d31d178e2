/*
 * Reads and writes CorregirUbicacionBody as JSON with Moshi. fromJson stores each known key in a
 * nullable local, requires id_servicio, id_reporte, lat and lon, and tracks in a bit mask which of
 * the three defaulted parameters were present. When all three were seen it calls the constructor
 * directly; otherwise it calls Kotlin's synthetic defaults constructor so the class's own defaults
 * fill the gaps.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CorregirUbicacionBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CorregirUbicacionBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id_servicio", "id_reporte",
      "lat", "lon", "fuente", "precision_m", "simulado")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_servicio")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "lat")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fuente")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "precision_m")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "simulado")

  @Volatile
  private var constructorRef: Constructor<CorregirUbicacionBody>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("CorregirUbicacionBody").append(')') }

  override fun fromJson(reader: JsonReader): CorregirUbicacionBody {
    var id_servicio: Int? = null
    var id_reporte: Int? = null
    var lat: Double? = null
    var lon: Double? = null
    var fuente: String? = null
    var precision_m: Double? = null
    var simulado: Boolean? = null
    // Starts with every bit set; each defaulted parameter that is seen clears the bit at its
    // constructor position: 4 for fuente, 5 for precision_m and 6 for simulado.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id_servicio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_servicio",
            "id_servicio", reader)
        1 -> id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
            "id_reporte", reader)
        2 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        3 -> lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
        4 -> {
          fuente = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is an explicit JSON null, so a null counts as
          // supplied rather than falling back to the default.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          precision_m = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          simulado = nullableBooleanAdapter.fromJson(reader)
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
    // Example: a body with only fuente clears bit 4, giving 0xffffffef; that differs from the
    // all-seen value, so the reflective path runs with bits 5 and 6 still set, and the constructor
    // applies defaults for precision_m and simulado.
    if (mask0 == 0xffffff8f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CorregirUbicacionBody(
          id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio",
              reader),
          id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
          lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
          lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
          fuente = fuente,
          precision_m = precision_m,
          simulado = simulado,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          CorregirUbicacionBody::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, Double::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Required fields are checked again here, so a missing id_servicio, id_reporte, lat or lon
      // throws before the constructor is invoked; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio", reader),
          id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
          lat ?: throw Util.missingProperty("lat", "lat", reader),
          lon ?: throw Util.missingProperty("lon", "lon", reader),
          fuente,
          precision_m,
          simulado,
          mask0,
          null,
      )
    }
  }

  /**
   * Every field is written in declaration order; null optional values go to the writer, whose
   * serializeNulls setting decides whether those keys appear.
   */
  override fun toJson(writer: JsonWriter, value_: CorregirUbicacionBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_servicio")
    intAdapter.toJson(writer, value_.id_servicio)
    writer.name("id_reporte")
    intAdapter.toJson(writer, value_.id_reporte)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.lon)
    writer.name("fuente")
    nullableStringAdapter.toJson(writer, value_.fuente)
    writer.name("precision_m")
    nullableDoubleAdapter.toJson(writer, value_.precision_m)
    writer.name("simulado")
    nullableBooleanAdapter.toJson(writer, value_.simulado)
    writer.endObject()
  }
}
