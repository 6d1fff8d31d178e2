/*
 * Converts JSON objects to ServicioDto and back with Moshi. fromJson matches each key to an index
 * and stores its value in a nullable local. The three required properties, id, cliente and fibra,
 * fail as soon as they are read as null. If one of them is missing when the object ends, reading
 * fails then. No mask or reflection is needed, because every constructor argument is always
 * supplied. toJson writes all thirteen keys in the same order as options.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServicioDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ServicioDto>() {
  /**
   * The position of each name is the index matched by the when branches in fromJson, from 0 for id
   * to 12 for fibra.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "no_servicio", "cliente",
      "direccion", "plan", "precio_plan", "estado", "fecha_corte", "saldo_favor", "meses_adeudo",
      "saldo_adeudo", "nodo", "fibra")

  /**
   * Non-nullable adapters serve the required id, cliente and fibra; nullable ones serve every
   * optional field.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "no_servicio")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cliente")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "precio_plan")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "meses_adeudo")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "fibra")

  override fun fromJson(reader: JsonReader): ServicioDto {
    // All locals are nullable, even for required properties, so that null here means the key has
    // not been seen yet.
    var id: Int? = null
    var no_servicio: String? = null
    var cliente: String? = null
    var direccion: String? = null
    var plan: String? = null
    var precio_plan: Double? = null
    var estado: String? = null
    var fecha_corte: String? = null
    var saldo_favor: Double? = null
    var meses_adeudo: Int? = null
    var saldo_adeudo: Double? = null
    var nodo: String? = null
    var fibra: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null result raises unexpectedNull at once, naming the property and the reader's path.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> no_servicio = nullableStringAdapter.fromJson(reader)
        2 -> cliente = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cliente",
            "cliente", reader)
        3 -> direccion = nullableStringAdapter.fromJson(reader)
        4 -> plan = nullableStringAdapter.fromJson(reader)
        5 -> precio_plan = nullableDoubleAdapter.fromJson(reader)
        6 -> estado = nullableStringAdapter.fromJson(reader)
        7 -> fecha_corte = nullableStringAdapter.fromJson(reader)
        8 -> saldo_favor = nullableDoubleAdapter.fromJson(reader)
        // For optional fields, an absent key and an explicit null both leave null, so the DTO
        // cannot tell them apart.
        9 -> meses_adeudo = nullableIntAdapter.fromJson(reader)
        10 -> saldo_adeudo = nullableDoubleAdapter.fromJson(reader)
        11 -> nodo = nullableStringAdapter.fromJson(reader)
        12 -> fibra = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fibra", "fibra",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are skipped, so extra fields from the server do not
          // break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required properties checked only here throw missingProperty. For example,
    // {"id":1,"cliente":"x"} without fibra fails at fibra. A repeated key keeps its last value,
    // because each branch reassigns.
    return ServicioDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        no_servicio = no_servicio,
        cliente = cliente ?: throw Util.missingProperty("cliente", "cliente", reader),
        direccion = direccion,
        plan = plan,
        precio_plan = precio_plan,
        estado = estado,
        fecha_corte = fecha_corte,
        saldo_favor = saldo_favor,
        meses_adeudo = meses_adeudo,
        saldo_adeudo = saldo_adeudo,
        nodo = nodo,
        fibra = fibra ?: throw Util.missingProperty("fibra", "fibra", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ServicioDto?) {
    // Null DTOs are rejected; wrap the adapter with nullSafe to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("no_servicio")
    nullableStringAdapter.toJson(writer, value_.no_servicio)
    writer.name("cliente")
    stringAdapter.toJson(writer, value_.cliente)
    writer.name("direccion")
    nullableStringAdapter.toJson(writer, value_.direccion)
    writer.name("plan")
    nullableStringAdapter.toJson(writer, value_.plan)
    writer.name("precio_plan")
    nullableDoubleAdapter.toJson(writer, value_.precio_plan)
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("fecha_corte")
    nullableStringAdapter.toJson(writer, value_.fecha_corte)
    writer.name("saldo_favor")
    nullableDoubleAdapter.toJson(writer, value_.saldo_favor)
    writer.name("meses_adeudo")
    nullableIntAdapter.toJson(writer, value_.meses_adeudo)
    writer.name("saldo_adeudo")
    nullableDoubleAdapter.toJson(writer, value_.saldo_adeudo)
    writer.name("nodo")
    nullableStringAdapter.toJson(writer, value_.nodo)
    writer.name("fibra")
    booleanAdapter.toJson(writer, value_.fibra)
    writer.endObject()
  }

  /**
   * The capacity 33 is exact: 21 for "GeneratedJsonAdapter(", 11 for "ServicioDto" and 1 for ')'.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ServicioDto").append(')') }
}
