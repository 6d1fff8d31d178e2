/*
 * Converts a PagoServicioDto to and from a JSON object with seven keys, using adapters taken from
 * the Moshi instance passed to the constructor. fromJson reads keys in any order into local
 * nullable variables and builds the DTO only after the closing brace. The key "id" and the key
 * "monto" must be present and non-null. The five text keys may be absent or null. toJson always
 * emits the keys in the fixed order of the options list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PagoServicioDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PagoServicioDto>() {
  /**
   * A key's position here is its branch number in fromJson: "id" is 0 and "usuario" is 6.
   * Reordering this list without reordering those branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "fecha", "medio", "monto",
      "n_operacion", "razon", "usuario")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * One nullable adapter serves all five optional text fields; "fecha" is only the property name
   * passed to the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fecha")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "monto")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PagoServicioDto").append(')') }

  override fun fromJson(reader: JsonReader): PagoServicioDto {
    var id: Int? = null
    var fecha: String? = null
    var medio: String? = null
    var monto: Double? = null
    var n_operacion: String? = null
    var razon: String? = null
    var usuario: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, because each branch simply assigns.
      // selectName returns -1 for any key that is not in options.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while an absent key fails later
        // with missingProperty. For example, {"id":null} throws here.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> fecha = nullableStringAdapter.fromJson(reader)
        2 -> medio = nullableStringAdapter.fromJson(reader)
        3 -> monto = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("monto", "monto",
            reader)
        4 -> n_operacion = nullableStringAdapter.fromJson(reader)
        5 -> razon = nullableStringAdapter.fromJson(reader)
        6 -> usuario = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run only after endObject, so a missing "id" or "monto" is reported once
    // the whole object has been consumed.
    return PagoServicioDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        fecha = fecha,
        medio = medio,
        monto = monto ?: throw Util.missingProperty("monto", "monto", reader),
        n_operacion = n_operacion,
        razon = razon,
        usuario = usuario
    )
  }

  override fun toJson(writer: JsonWriter, value_: PagoServicioDto?) {
    // A null DTO is rejected rather than written as JSON null; a caller that needs null output
    // must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("fecha")
    nullableStringAdapter.toJson(writer, value_.fecha)
    writer.name("medio")
    nullableStringAdapter.toJson(writer, value_.medio)
    writer.name("monto")
    doubleAdapter.toJson(writer, value_.monto)
    writer.name("n_operacion")
    nullableStringAdapter.toJson(writer, value_.n_operacion)
    writer.name("razon")
    nullableStringAdapter.toJson(writer, value_.razon)
    writer.name("usuario")
    nullableStringAdapter.toJson(writer, value_.usuario)
    writer.endObject()
  }
}
