/*
 * Converts MiCajaPagoDto to and from a JSON object with the keys id, monto, fecha, n_operacion,
 * cliente and no_servicio. The constructor gets three value adapters from the given Moshi.
 * fromJson matches each key by its index in the options table, keeps the values in local variables
 * and builds the object only after the closing brace. toJson writes all six keys back in table
 * order. id and monto are required and may not be null, while the four string fields may be null
 * or missing.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MiCajaPagoDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MiCajaPagoDto>() {
  /**
   * Each position here matches a branch in fromJson (0 is id, 5 is no_servicio), so reordering one
   * without the other maps values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "monto", "fecha",
      "n_operacion", "cliente", "no_servicio")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "monto")

  /**
   * This one adapter serves all four optional string fields, so it is typed String? and accepts
   * JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fecha")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MiCajaPagoDto").append(')') }

  override fun fromJson(reader: JsonReader): MiCajaPagoDto {
    var id: Int? = null
    var monto: Double? = null
    var fecha: String? = null
    var n_operacion: String? = null
    var cliente: String? = null
    var no_servicio: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id fails here, while a missing id key is caught only after endObject. If
        // a key repeats, the later value overwrites the earlier one.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> monto = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("monto", "monto",
            reader)
        2 -> fecha = nullableStringAdapter.fromJson(reader)
        3 -> n_operacion = nullableStringAdapter.fromJson(reader)
        4 -> cliente = nullableStringAdapter.fromJson(reader)
        5 -> no_servicio = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":7,"monto":150.5,"extra":true} builds id=7 and monto=150.5, leaves the four
    // strings null and skips extra.
    return MiCajaPagoDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        monto = monto ?: throw Util.missingProperty("monto", "monto", reader),
        fecha = fecha,
        n_operacion = n_operacion,
        cliente = cliente,
        no_servicio = no_servicio,
    )
  }

  /**
   * A null value is rejected instead of being written. Callers that need to write null must wrap
   * this adapter with nullSafe(), as the message says.
   */
  override fun toJson(writer: JsonWriter, value: MiCajaPagoDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("monto")
    doubleAdapter.toJson(writer, value.monto)
    writer.name("fecha")
    nullableStringAdapter.toJson(writer, value.fecha)
    writer.name("n_operacion")
    nullableStringAdapter.toJson(writer, value.n_operacion)
    writer.name("cliente")
    nullableStringAdapter.toJson(writer, value.cliente)
    writer.name("no_servicio")
    nullableStringAdapter.toJson(writer, value.no_servicio)
    writer.endObject()
  }
}
