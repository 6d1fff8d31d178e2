/*
 * Converts between JSON objects and ResumenBonoDto using Moshi, mapping nine keys (three Double,
 * six Int) to constructor arguments in a fixed order. fromJson reads keys through the options
 * table, holds values in locals and records which keys arrived in a bit mask. A complete object
 * goes straight to the primary constructor, and a partial one goes to a reflectively found
 * defaults constructor cached in constructorRef. toJson always writes all nine keys.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("FunctionName", "DEPRECATION")
class ResumenBonoDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResumenBonoDto>() {
  /**
   * A key's index here is the number selectName returns and also the bit cleared in mask0, so
   * reordering keys means changing the when branches and mask constants too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total",
      "rapidez",
      "garantias", "rapidas",
      "instalaciones", "garantias_ok", "garantias_n", "perdidas", "apeladas")

  /**
   * One instance serves all three Double keys, and intAdapter serves all six Int keys.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rapidas")

  @Volatile
  private var constructorRef: Constructor<ResumenBonoDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ResumenBonoDto)"

  override fun fromJson(reader: JsonReader): ResumenBonoDto {
    var total: Double = 0.0
    var rapidez: Double = 0.0
    var garantias: Double = 0.0
    var rapidas: Int = 0
    var instalaciones: Int = 0
    var garantiasOk: Int = 0
    var garantiasN: Int = 0
    var perdidas: Int = 0
    var apeladas: Int = 0
    // Starts with every bit set, and bit n is cleared when key n of options is read, so low bits
    // still set mark absent keys. Unknown keys are skipped and leave the mask unchanged.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws here rather than falling back to 0.0, because the locals are
          // non-null primitives.
          total = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          rapidez = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rapidez",
              "rapidez", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          garantias = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("garantias",
              "garantias", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          rapidas = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rapidas",
              "rapidas", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          instalaciones = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("instalaciones",
              "instalaciones", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          garantiasOk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("garantias_ok",
              "garantias_ok", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          garantiasN = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("garantias_n",
              "garantias_n", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          perdidas = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("perdidas",
              "perdidas", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          apeladas = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apeladas",
              "apeladas", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // All nine properties present: use the primary constructor directly.
    if (mask0 == 0xfffffe00.toInt()) {
      return ResumenBonoDto(
        total,
        rapidez,
        garantias,
        rapidas,
        instalaciones,
        garantiasOk,
        garantiasN,
        perdidas,
        apeladas
      )
    }
    // The Int parameters are the six properties plus the mask. For example, a body with only total
    // and rapidas leaves mask0 = 0xfffffff6, so bits 1, 2 and 4 to 8 stay set and the constructor
    // uses defaults for those seven parameters, ignoring the zeros passed for them.
    val localConstructor: Constructor<ResumenBonoDto> = this.constructorRef ?:
        ResumenBonoDto::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
        Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        total,
        rapidez,
        garantias,
        rapidas,
        instalaciones,
        garantiasOk,
        garantiasN,
        perdidas,
        apeladas,
        mask0,
        null
    )
  }

  /**
   * Has no mask logic, so an object that went through defaults is still written with all nine
   * keys. A null value throws, and nullable output needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, `value`: ResumenBonoDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    doubleAdapter.toJson(writer, `value`.total)
    writer.name("rapidez")
    doubleAdapter.toJson(writer, `value`.rapidez)
    writer.name("garantias")
    doubleAdapter.toJson(writer, `value`.garantias)
    writer.name("rapidas")
    intAdapter.toJson(writer, `value`.rapidas)
    writer.name("instalaciones")
    intAdapter.toJson(writer, `value`.instalaciones)
    writer.name("garantias_ok")
    intAdapter.toJson(writer, `value`.garantias_ok)
    writer.name("garantias_n")
    intAdapter.toJson(writer, `value`.garantias_n)
    writer.name("perdidas")
    intAdapter.toJson(writer, `value`.perdidas)
    writer.name("apeladas")
    intAdapter.toJson(writer, `value`.apeladas)
    writer.endObject()
  }
}
