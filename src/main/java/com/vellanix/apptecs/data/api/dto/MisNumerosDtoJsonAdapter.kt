/*
 * Converts MisNumerosDto to and from a JSON object with twelve fixed keys. Reading walks the
 * object once and sends each recognised key, by its index in options, to the matching adapter. It
 * records in the bit mask mask0 which keys appeared. The mask then picks either the plain
 * constructor or a cached reflective one that fills in declared defaults. Writing emits all twelve
 * names in the same order as options.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MisNumerosDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MisNumerosDto>() {
  /**
   * Order matters: selectName returns a key's position in this list, and each when branch in
   * fromJson is numbered to match, so reordering or inserting names here without renumbering the
   * branches sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("inst", "rapidas", "rep30",
      "abiertos", "gar_ok", "gar_n", "pct_rapidez", "pct_gar", "eq_inst", "eq_rapidez", "eq_gar",
      "acciones")

  /**
   * Shared by the six keys inst through gar_n, whose values may be absent but never an explicit
   * JSON null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "inst")

  /**
   * Uses the boxed Int type so an explicit JSON null is accepted for pct_rapidez through eq_gar.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "pct_rapidez")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "acciones")

  /**
   * Set by the first parse that lacks some key and reused after that; volatile so a reference
   * written by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<MisNumerosDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MisNumerosDto").append(')') }

  /**
   * Reads exactly one object; a top-level JSON null or a non-object value fails in beginObject.
   */
  override fun fromJson(reader: JsonReader): MisNumerosDto {
    var inst: Int? = 0
    var rapidas: Int? = 0
    var rep30: Int? = 0
    var abiertos: Int? = 0
    var gar_ok: Int? = 0
    var gar_n: Int? = 0
    var pct_rapidez: Int? = null
    var pct_gar: Int? = null
    var eq_inst: Int? = null
    var eq_rapidez: Int? = null
    var eq_gar: Int? = null
    var acciones: List<String>? = null
    // Bit i stays 1 until the key at index i of options is read; starting from -1 (all ones) means
    // every key counts as absent until seen.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is dropped together with its whole value, nested or not, so extra
          // fields in the payload do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null for a required key throws instead of falling back to a default; a
          // repeated key just overwrites, since clearing the same bit twice changes nothing.
          inst = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inst", "inst", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          rapidas = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rapidas", "rapidas",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          rep30 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rep30", "rep30", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          abiertos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("abiertos", "abiertos",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          gar_ok = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gar_ok", "gar_ok",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          gar_n = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gar_n", "gar_n",
              reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // An explicit null is kept and still clears the bit, so it overrides whatever default
          // MisNumerosDto declares.
          pct_rapidez = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          pct_gar = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          eq_inst = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          eq_rapidez = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          eq_gar = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          acciones = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acciones",
              "acciones", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }
    reader.endObject()
    // Equal only when all twelve low bits are cleared, meaning every key was present; for example,
    // missing only acciones leaves bit 11 set, giving 0xfffff800, which takes the reflective
    // branch.
    if (mask0 == 0xfffff000.toInt()) {
      return MisNumerosDto(
        inst = inst!!,
        rapidas = rapidas!!,
        rep30 = rep30!!,
        abiertos = abiertos!!,
        gar_ok = gar_ok!!,
        gar_n = gar_n!!,
        pct_rapidez = pct_rapidez,
        pct_gar = pct_gar,
        eq_inst = eq_inst,
        eq_rapidez = eq_rapidez,
        eq_gar = eq_gar,
        acciones = acciones!!
      )
    } else {
      // Kotlin's default-argument constructor takes the field values, then the mask, then a
      // marker; for each parameter whose mask bit is still 1 it ignores the passed value and uses
      // the default declared on MisNumerosDto.
      val localConstructor = this.constructorRef ?:
          MisNumerosDto::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          Int::class.java, Int::class.java, Int::class.java, Int::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments must match the getDeclaredConstructor parameter list in count and order; the
      // final null fills the marker slot.
      return localConstructor.newInstance(
          inst,
          rapidas,
          rep30,
          abiertos,
          gar_ok,
          gar_n,
          pct_rapidez,
          pct_gar,
          eq_inst,
          eq_rapidez,
          eq_gar,
          acciones,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected here; callers that must write null wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: MisNumerosDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is named on output whether or not it was present when the object was read.
    writer.beginObject()
    writer.name("inst")
    intAdapter.toJson(writer, value_.inst)
    writer.name("rapidas")
    intAdapter.toJson(writer, value_.rapidas)
    writer.name("rep30")
    intAdapter.toJson(writer, value_.rep30)
    writer.name("abiertos")
    intAdapter.toJson(writer, value_.abiertos)
    writer.name("gar_ok")
    intAdapter.toJson(writer, value_.gar_ok)
    writer.name("gar_n")
    intAdapter.toJson(writer, value_.gar_n)
    writer.name("pct_rapidez")
    nullableIntAdapter.toJson(writer, value_.pct_rapidez)
    writer.name("pct_gar")
    nullableIntAdapter.toJson(writer, value_.pct_gar)
    writer.name("eq_inst")
    nullableIntAdapter.toJson(writer, value_.eq_inst)
    writer.name("eq_rapidez")
    nullableIntAdapter.toJson(writer, value_.eq_rapidez)
    writer.name("eq_gar")
    nullableIntAdapter.toJson(writer, value_.eq_gar)
    writer.name("acciones")
    listOfStringAdapter.toJson(writer, value_.acciones)
    writer.endObject()
  }
}
