/*
 * Converts DiagFibraDto to and from a JSON object with Moshi. The constructor takes four adapters
 * from the Moshi instance, one per value type, and reuses each for every property of that type.
 * fromJson walks the object's keys once, matches them by index against the fixed options table,
 * keeps each value in a local variable and builds the DTO only after endObject; toJson writes the
 * same keys in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DiagFibraDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiagFibraDto>() {
  /**
   * Each name's position is the index selectName returns, so inserting or reordering a key here
   * means renumbering the when branches in fromJson to match; for example "pon" is index 2 and
   * lands in branch 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "olt", "pon", "onu_id",
      "onu_sn", "onu_model", "estado_onu", "rx_onu_dbm", "tx_onu_dbm", "rx_olt_dbm", "semaforo",
      "calidad", "resumen", "distance_m", "voltage_v", "temp_c", "laser_ma", "ber_up", "ber_down",
      "took_ms", "error")

  /**
   * Requested with the primitive Boolean class, and a JSON null for ok is rejected with an
   * exception rather than stored.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "olt")

  /**
   * javaObjectType asks for the boxed Integer so a JSON null reads as null instead of failing; the
   * Double adapter below is requested the same way.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "pon")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "rx_onu_dbm")

  /**
   * Capacity 34 is the exact length of the resulting text, so the builder never has to grow.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DiagFibraDto").append(')') }

  public override fun fromJson(reader: JsonReader): DiagFibraDto {
    // Every field starts as null so a key absent from the input stays null; ok is nullable here
    // only so that a missing ok can be detected after the loop.
    var ok: Boolean? = null
    var olt: String? = null
    var pon: Int? = null
    var onu_id: Int? = null
    var onu_sn: String? = null
    var onu_model: String? = null
    var estado_onu: String? = null
    var rx_onu_dbm: Double? = null
    var tx_onu_dbm: Double? = null
    var rx_olt_dbm: Double? = null
    var semaforo: String? = null
    var calidad: String? = null
    var resumen: String? = null
    var distance_m: Int? = null
    var voltage_v: Double? = null
    var temp_c: Double? = null
    var laser_ma: Double? = null
    var ber_up: String? = null
    var ber_down: String? = null
    var took_ms: Int? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is assigned again, so the last occurrence wins. Example:
      // {"ok":true,"pon":3,"x":1} sets ok and pon, skips x through the -1 branch and leaves the
      // other 19 fields null.
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> olt = nullableStringAdapter.fromJson(reader)
        2 -> pon = nullableIntAdapter.fromJson(reader)
        3 -> onu_id = nullableIntAdapter.fromJson(reader)
        4 -> onu_sn = nullableStringAdapter.fromJson(reader)
        5 -> onu_model = nullableStringAdapter.fromJson(reader)
        6 -> estado_onu = nullableStringAdapter.fromJson(reader)
        7 -> rx_onu_dbm = nullableDoubleAdapter.fromJson(reader)
        8 -> tx_onu_dbm = nullableDoubleAdapter.fromJson(reader)
        9 -> rx_olt_dbm = nullableDoubleAdapter.fromJson(reader)
        10 -> semaforo = nullableStringAdapter.fromJson(reader)
        11 -> calidad = nullableStringAdapter.fromJson(reader)
        12 -> resumen = nullableStringAdapter.fromJson(reader)
        13 -> distance_m = nullableIntAdapter.fromJson(reader)
        14 -> voltage_v = nullableDoubleAdapter.fromJson(reader)
        15 -> temp_c = nullableDoubleAdapter.fromJson(reader)
        16 -> laser_ma = nullableDoubleAdapter.fromJson(reader)
        17 -> ber_up = nullableStringAdapter.fromJson(reader)
        18 -> ber_down = nullableStringAdapter.fromJson(reader)
        19 -> took_ms = nullableIntAdapter.fromJson(reader)
        20 -> error = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, otherwise the next selectName would meet
          // the value where it expects a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ok is checked only here, after the whole object is read, so a missing ok fails even when
    // every other key is present.
    return DiagFibraDto(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        olt = olt,
        pon = pon,
        onu_id = onu_id,
        onu_sn = onu_sn,
        onu_model = onu_model,
        estado_onu = estado_onu,
        rx_onu_dbm = rx_onu_dbm,
        tx_onu_dbm = tx_onu_dbm,
        rx_olt_dbm = rx_olt_dbm,
        semaforo = semaforo,
        calidad = calidad,
        resumen = resumen,
        distance_m = distance_m,
        voltage_v = voltage_v,
        temp_c = temp_c,
        laser_ma = laser_ma,
        ber_up = ber_up,
        ber_down = ber_down,
        took_ms = took_ms,
        error = error
    )
  }

  /**
   * Writes all 21 keys in the same order as options; a null property goes out as JSON null or is
   * dropped together with its name, depending on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: DiagFibraDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("olt")
    nullableStringAdapter.toJson(writer, value_.olt)
    writer.name("pon")
    nullableIntAdapter.toJson(writer, value_.pon)
    writer.name("onu_id")
    nullableIntAdapter.toJson(writer, value_.onu_id)
    writer.name("onu_sn")
    nullableStringAdapter.toJson(writer, value_.onu_sn)
    writer.name("onu_model")
    nullableStringAdapter.toJson(writer, value_.onu_model)
    writer.name("estado_onu")
    nullableStringAdapter.toJson(writer, value_.estado_onu)
    writer.name("rx_onu_dbm")
    nullableDoubleAdapter.toJson(writer, value_.rx_onu_dbm)
    writer.name("tx_onu_dbm")
    nullableDoubleAdapter.toJson(writer, value_.tx_onu_dbm)
    writer.name("rx_olt_dbm")
    nullableDoubleAdapter.toJson(writer, value_.rx_olt_dbm)
    writer.name("semaforo")
    nullableStringAdapter.toJson(writer, value_.semaforo)
    writer.name("calidad")
    nullableStringAdapter.toJson(writer, value_.calidad)
    writer.name("resumen")
    nullableStringAdapter.toJson(writer, value_.resumen)
    writer.name("distance_m")
    nullableIntAdapter.toJson(writer, value_.distance_m)
    writer.name("voltage_v")
    nullableDoubleAdapter.toJson(writer, value_.voltage_v)
    writer.name("temp_c")
    nullableDoubleAdapter.toJson(writer, value_.temp_c)
    writer.name("laser_ma")
    nullableDoubleAdapter.toJson(writer, value_.laser_ma)
    writer.name("ber_up")
    nullableStringAdapter.toJson(writer, value_.ber_up)
    writer.name("ber_down")
    nullableStringAdapter.toJson(writer, value_.ber_down)
    writer.name("took_ms")
    nullableIntAdapter.toJson(writer, value_.took_ms)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
