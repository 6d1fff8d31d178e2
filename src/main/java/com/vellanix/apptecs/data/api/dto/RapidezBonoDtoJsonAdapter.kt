/*
 * Reads and writes RapidezBonoDto by hand. fromJson starts from a default instance and copies one
 * field in for each recognized key, so a key that never appears keeps the class default. id is
 * tracked apart from that instance so that its absence can be reported. For estado, monto and
 * apelable a JSON null also keeps the default, while the other nullable fields take the null.
 * toJson writes all nine keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RapidezBonoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RapidezBonoDto>() {
  /**
   * The index of each name here is the branch number in fromJson's `when`, so both lists must keep
   * the same order.
   */
  private val options = JsonReader.Options.of("id", "no_servicio", "cliente", "fecha_out", "minutos", "estado", "monto", "apelacion", "apelable")
  private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "no_servicio")
  private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "minutos")
  private val doubleAdapter = moshi.adapter<Double>(Double::class.java, emptySet(), "monto")
  private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "apelable")
  private val nullableApelacionAdapter = moshi.adapter<ApelacionBonoDto?>(ApelacionBonoDto::class.java, emptySet(), "apelacion")
  override fun toString() = "GeneratedJsonAdapter(RapidezBonoDto)"
  /**
   * A key that appears twice is copied in twice, so the last value wins.
   */
  override fun fromJson(reader: JsonReader): RapidezBonoDto {
    // Las claves ausentes se quedan con el valor por omisión de la clase; un null en estado,
    // monto o apelable también.
    var d = RapidezBonoDto(id = 0)
    var id: Int? = null
    reader.beginObject()
    while (reader.hasNext()) when (reader.selectName(options)) {
      // An explicit null for id throws at this key, not at the end of the object.
      0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
      1 -> d = d.copy(no_servicio = nullableStringAdapter.fromJson(reader))
      2 -> d = d.copy(cliente = nullableStringAdapter.fromJson(reader))
      3 -> d = d.copy(fecha_out = nullableStringAdapter.fromJson(reader))
      4 -> d = d.copy(minutos = nullableIntAdapter.fromJson(reader))
      // `"estado": null` leaves the "" default in place.
      5 -> nullableStringAdapter.fromJson(reader)?.let { d = d.copy(estado = it) }
      // A JSON null is consumed with nextNull and the value stays 0.0. Otherwise the double
      // adapter reads the value, so `"monto": 12` gives 12.0.
      6 -> (if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Double>() else doubleAdapter.fromJson(reader))?.let { d = d.copy(monto = it) }
      7 -> d = d.copy(apelacion = nullableApelacionAdapter.fromJson(reader))
      // Same null handling as monto, so `"apelable": null` keeps false.
      8 -> (if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Boolean>() else booleanAdapter.fromJson(reader))?.let { d = d.copy(apelable = it) }
      -1 -> { reader.skipName(); reader.skipValue() }
    }
    reader.endObject()
    // If id never appears, missingProperty is thrown. The placeholder 0 is never returned.
    return d.copy(id = id ?: throw Util.missingProperty("id", "id", reader))
  }
  override fun toJson(writer: JsonWriter, value_: RapidezBonoDto?) {
    // A null value throws; writing nulls requires wrapping this adapter with nullSafe().
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id"); intAdapter.toJson(writer, value_.id)
    writer.name("no_servicio"); nullableStringAdapter.toJson(writer, value_.no_servicio)
    writer.name("cliente"); nullableStringAdapter.toJson(writer, value_.cliente)
    writer.name("fecha_out"); nullableStringAdapter.toJson(writer, value_.fecha_out)
    writer.name("minutos"); nullableIntAdapter.toJson(writer, value_.minutos)
    // estado is never null here, so it is always written as a JSON string, "" included.
    writer.name("estado"); nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("monto"); doubleAdapter.toJson(writer, value_.monto)
    writer.name("apelacion"); nullableApelacionAdapter.toJson(writer, value_.apelacion)
    writer.name("apelable"); booleanAdapter.toJson(writer, value_.apelable)
    writer.endObject()
  }
}
