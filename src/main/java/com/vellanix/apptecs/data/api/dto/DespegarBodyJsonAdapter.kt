/*
 * Converts DespegarBody to and from a JSON object keyed by its property names. fromJson requires
 * id_reporte and motivo, and clears a bit in mask0 for each of the four optional keys it sees.
 * With all four present it uses the plain constructor; otherwise it uses a cached reflective
 * constructor that fills in defaults. toJson writes all six keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DespegarBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DespegarBody>() {
  /**
   * This order fixes the indexes 0 to 5 that fromJson matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id_reporte", "motivo",
      "motivo_codigo", "lat", "lon", "precision_m")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_reporte")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "motivo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "motivo_codigo")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "precision_m")

  /**
   * Looked up the first time an object lacks an optional key, then reused; concurrent first calls
   * may repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DespegarBody>? = null

  /**
   * 34 is the exact length: 21 for the prefix, 12 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DespegarBody").append(')') }

  override fun fromJson(reader: JsonReader): DespegarBody {
    var id_reporte: Int? = null
    var motivo: String? = null
    var motivo_codigo: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var precision_m: Int? = null
    // Bits 2 to 5 stand for motivo_codigo, lat, lon and precision_m. Bits 0 and 1, for the
    // required fields, are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here; an absent key fails with
        // missingProperty after the loop.
        0 -> id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
            "id_reporte", reader)
        1 -> motivo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("motivo",
            "motivo", reader)
        2 -> {
          motivo_codigo = nullableStringAdapter.fromJson(reader)
          // A JSON null still clears the bit, so the constructor receives null as a given value
          // instead of applying the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          precision_m = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 has exactly bits 2 to 5 clear. For {"id_reporte":7,"motivo":"x","lat":1.0}, mask0
    // ends as 0xfffffff7, so the reflective path runs and motivo_codigo, lon and precision_m take
    // their null defaults.
    if (mask0 == 0xffffffc3.toInt()) {
      return DespegarBody(
        id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte",
            reader),
        motivo = motivo ?: throw Util.missingProperty("motivo", "motivo", reader),
        motivo_codigo = motivo_codigo,
        lat = lat,
        lon = lon,
        precision_m = precision_m
      )
    } else {
      // The parameter types follow the primary constructor, then the int mask and the marker type.
      // The order must match exactly or getDeclaredConstructor throws.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DespegarBody> = this.constructorRef ?:
          DespegarBody::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Double::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Required fields are still checked here, because the mask never tracks them.
      return localConstructor.newInstance(
          id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
          motivo ?: throw Util.missingProperty("motivo", "motivo", reader),
          motivo_codigo,
          lat,
          lon,
          precision_m,
          mask0,
          null
      )
    }
  }

  /**
   * For nullable values, wrap the adapter with nullSafe(). Null optional fields go through the
   * nullable adapters, and the writer's serializeNulls setting decides whether their keys are
   * emitted.
   */
  override fun toJson(writer: JsonWriter, value_: DespegarBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_reporte")
    intAdapter.toJson(writer, value_.id_reporte)
    writer.name("motivo")
    stringAdapter.toJson(writer, value_.motivo)
    writer.name("motivo_codigo")
    nullableStringAdapter.toJson(writer, value_.motivo_codigo)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("precision_m")
    nullableIntAdapter.toJson(writer, value_.precision_m)
    writer.endObject()
  }
}
