/*
 * Converts MiCajaResponse to and from JSON by passing each field to an adapter that Moshi supplies
 * at construction. One of these adapters handles List<MiCajaPagoDto>, and it uses the payment
 * adapter for each element. fromJson accepts keys in any order, stores them in nullable locals and
 * skips unknown keys. Only after the closing brace does it check that the four required fields
 * arrived. toJson writes the five keys in a fixed order. ultimo_corte is the only field that may
 * be null or missing.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MiCajaResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MiCajaResponse>() {
  /**
   * Positions 0 to 4 match the when branches in fromJson, so the two must always change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("efectivo_total", "n_pagos",
      "pagos", "ultimo_corte", "tiene_corte_pendiente")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "efectivo_total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "n_pagos")

  /**
   * Types.newParameterizedType keeps the element type, so each array element is parsed as a
   * MiCajaPagoDto.
   */
  private val listOfMiCajaPagoDtoAdapter: JsonAdapter<List<MiCajaPagoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MiCajaPagoDto::class.java),
      emptySet(), "pagos")

  private val nullableUltimoCorteDtoAdapter: JsonAdapter<UltimoCorteDto?> =
      moshi.adapter(UltimoCorteDto::class.java, emptySet(), "ultimo_corte")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "tiene_corte_pendiente")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MiCajaResponse").append(')') }

  override fun fromJson(reader: JsonReader): MiCajaResponse {
    var efectivo_total: Double? = null
    var n_pagos: Int? = null
    var pagos: List<MiCajaPagoDto>? = null
    var ultimo_corte: UltimoCorteDto? = null
    var tiene_corte_pendiente: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field throws unexpectedNull as soon as it is read.
        // A missing key throws missingProperty later, at construction.
        0 -> efectivo_total = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("efectivo_total", "efectivo_total", reader)
        1 -> n_pagos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("n_pagos",
            "n_pagos", reader)
        // A null pagos value is rejected, but an empty array [] passes and gives an empty list.
        2 -> pagos = listOfMiCajaPagoDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("pagos", "pagos", reader)
        // There is no null check here, so both a JSON null and a missing key leave ultimo_corte
        // null.
        3 -> ultimo_corte = nullableUltimoCorteDtoAdapter.fromJson(reader)
        4 -> tiene_corte_pendiente = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tiene_corte_pendiente", "tiene_corte_pendiente", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"efectivo_total":250.0,"n_pagos":2,"pagos":[],"tiene_corte_pendiente":false}
    // succeeds with ultimo_corte null. Leaving out n_pagos throws missingProperty here.
    return MiCajaResponse(
        efectivo_total = efectivo_total ?: throw Util.missingProperty("efectivo_total",
            "efectivo_total", reader),
        n_pagos = n_pagos ?: throw Util.missingProperty("n_pagos", "n_pagos", reader),
        pagos = pagos ?: throw Util.missingProperty("pagos", "pagos", reader),
        ultimo_corte = ultimo_corte,
        tiene_corte_pendiente = tiene_corte_pendiente ?: throw
            Util.missingProperty("tiene_corte_pendiente", "tiene_corte_pendiente", reader),
    )
  }

  /**
   * A null value throws rather than being written as JSON null. To write nullable values, wrap
   * this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: MiCajaResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("efectivo_total")
    doubleAdapter.toJson(writer, value.efectivo_total)
    writer.name("n_pagos")
    intAdapter.toJson(writer, value.n_pagos)
    writer.name("pagos")
    listOfMiCajaPagoDtoAdapter.toJson(writer, value.pagos)
    writer.name("ultimo_corte")
    nullableUltimoCorteDtoAdapter.toJson(writer, value.ultimo_corte)
    writer.name("tiene_corte_pendiente")
    booleanAdapter.toJson(writer, value.tiene_corte_pendiente)
    writer.endObject()
  }
}
