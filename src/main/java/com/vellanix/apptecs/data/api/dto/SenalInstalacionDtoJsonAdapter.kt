/*
 * Converts JSON objects to SenalInstalacionDto and back with Moshi. While reading, fromJson tracks
 * in an int mask which of the seven keys appeared. If all seven appeared, it calls the constructor
 * directly. Otherwise it calls Kotlin's synthetic default-argument constructor with that mask, so
 * parameters whose key was absent take the class's defaults. That constructor is looked up by
 * reflection once and cached in constructorRef. toJson writes the same seven keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SenalInstalacionDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<SenalInstalacionDto>() {
  /**
   * The order of these names fixes the index selectName returns: index n is handled by branch n
   * below and clears bit n of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("estado", "tipo", "valor", "referencia",
      "minimo", "origen_ref", "texto")

  /**
   * One nullable adapter serves all four String properties, and the Double adapter below serves
   * the three Double properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "estado")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "valor")

  /**
   * Volatile, so a constructor cached by one thread is seen by others; a race only repeats the
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SenalInstalacionDto>? = null

  override fun fromJson(reader: JsonReader): SenalInstalacionDto {
    var estado: String? = null
    var tipo: String? = null
    var valor: Double? = null
    var referencia: Double? = null
    var minimo: Double? = null
    var origen_ref: String? = null
    var texto: String? = null
    // Starts with every bit set; each key read clears its own bit, with estado as bit 0 and texto
    // as bit 6. For example, with only estado and valor present: -1 and ~1 and ~4 gives
    // 0xfffffffa.
    var _mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          estado = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xfffffffe.toInt()
        }
        1 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xfffffffd.toInt()
        }
        2 -> {
          valor = nullableDoubleAdapter.fromJson(reader)
          _mask = _mask and 0xfffffffb.toInt()
        }
        3 -> {
          referencia = nullableDoubleAdapter.fromJson(reader)
          _mask = _mask and 0xfffffff7.toInt()
        }
        4 -> {
          minimo = nullableDoubleAdapter.fromJson(reader)
          _mask = _mask and 0xffffffef.toInt()
        }
        5 -> {
          origen_ref = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xffffffdf.toInt()
        }
        6 -> {
          texto = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their values, so they never reach the DTO.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals 0xffffff80 only when bits 0 to 6 are all cleared, meaning every key appeared, even
    // with an explicit JSON null.
    if (_mask == 0xffffff80.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return SenalInstalacionDto(
        estado = estado,
        tipo = tipo,
        valor = valor,
        referencia = referencia,
        minimo = minimo,
        origen_ref = origen_ref,
        texto = texto
      )
    }
    else {
      // The synthetic signature is the seven values, then the mask, then the marker type; bits
      // still set in the mask mark the parameters that use defaults.
      val localConstructor: Constructor<SenalInstalacionDto> =
          this.constructorRef ?: SenalInstalacionDto::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask is passed as is, and null fills the marker slot.
      return localConstructor.newInstance(estado, tipo, valor, referencia, minimo, origen_ref, texto,
          _mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: SenalInstalacionDto?) {
    if (value_ == null) {
      // Null DTOs are rejected here; callers wanting null output must use the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("valor")
    nullableDoubleAdapter.toJson(writer, value_.valor)
    writer.name("referencia")
    nullableDoubleAdapter.toJson(writer, value_.referencia)
    writer.name("minimo")
    nullableDoubleAdapter.toJson(writer, value_.minimo)
    writer.name("origen_ref")
    nullableStringAdapter.toJson(writer, value_.origen_ref)
    writer.name("texto")
    nullableStringAdapter.toJson(writer, value_.texto)
    writer.endObject()
  }

  /**
   * The capacity 41 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 19 for the
   * type name and 1 for ')'.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SenalInstalacionDto").append(')') }
}
