/*
 * Converts UbicacionConfirmarBody to and from JSON, with id_reporte required and lat, lon and
 * precision_m optional, each with a default. While reading, a bit mask records which optional keys
 * were present. If all three were present, the regular constructor is called. Otherwise a
 * reflective constructor receives the mask and applies the declared defaults for the absent keys.
 * That constructor is looked up once and cached in a volatile field that is shared across calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UbicacionConfirmarBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UbicacionConfirmarBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id_reporte", "lat", "lon",
      "precision_m")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_reporte")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "lat")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("UbicacionConfirmarBody").append(')') }

  /**
   * Holds the reflective constructor after the first lookup. It is volatile so a value stored by
   * one thread is seen by others, and a race between threads only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UbicacionConfirmarBody>? = null

  public override fun fromJson(reader: JsonReader): UbicacionConfirmarBody {
    var id_reporte: Int? = null
    var lat: Double? = null
    var lon: Double? = null
    var precision_m: Double? = null
    // Starts with every bit set. Bits 1, 2 and 3 (values 2, 4, 8) are cleared when lat, lon and
    // precision_m are read, even when the value read is null. Bit 0 stays set because id_reporte
    // has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id_reporte has no default to fall back to, so a JSON null for it throws here.
          id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
              "id_reporte", reader)
        }
        1 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          precision_m = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1 to 3 cleared. For example, JSON with only id_reporte and lat
    // clears bit 1 alone, which leaves 0xfffffffd, so the reflective branch runs and lon and
    // precision_m take their null defaults.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UbicacionConfirmarBody(
          id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
          lat = lat,
          lon = lon,
          precision_m = precision_m
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<UbicacionConfirmarBody> = this.constructorRef ?:
          UbicacionConfirmarBody::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments follow the parameter order, then the mask, then null for the marker parameter.
      // id_reporte is checked first, so a missing key throws missingProperty instead of failing
      // inside the reflective call.
      return localConstructor.newInstance(
          id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
          lat,
          lon,
          precision_m,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: UbicacionConfirmarBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // All four keys are written on every call, and the optional ones are written even when they
    // are null.
    writer.name("id_reporte")
    intAdapter.toJson(writer, value.id_reporte)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value.lon)
    writer.name("precision_m")
    nullableDoubleAdapter.toJson(writer, value.precision_m)
    writer.endObject()
  }
}
