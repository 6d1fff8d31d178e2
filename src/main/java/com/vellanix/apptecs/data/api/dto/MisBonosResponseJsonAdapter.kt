/*
 * Converts MisBonosResponse to and from a JSON object with ten keys. fromJson matches each key by
 * its position in options and reads it through the adapter built for its type. For each property
 * that has a default, it also clears a bit in a mask; unknown keys are skipped. After the object
 * closes, the mask chooses between calling the constructor with every value and a reflective
 * constructor, cached in constructorRef, that fills unset properties with their defaults. toJson
 * writes all ten keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MisBonosResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MisBonosResponse>() {
  /**
   * The order of names here fixes the index selectName returns, so the branch numbers in fromJson
   * must follow it; adding or moving a name means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "semana", "reglas",
      "resumen", "rapidez", "garantias", "en_curso", "perdidas", "motivos", "motivos_rapidez")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val semanaBonoDtoAdapter: JsonAdapter<SemanaBonoDto> =
      moshi.adapter(SemanaBonoDto::class.java, emptySet(), "semana")

  private val reglasBonoDtoAdapter: JsonAdapter<ReglasBonoDto> =
      moshi.adapter(ReglasBonoDto::class.java, emptySet(), "reglas")

  private val resumenBonoDtoAdapter: JsonAdapter<ResumenBonoDto> =
      moshi.adapter(ResumenBonoDto::class.java, emptySet(), "resumen")

  private val listOfRapidezBonoDtoAdapter: JsonAdapter<List<RapidezBonoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RapidezBonoDto::class.java),
      emptySet(), "rapidez")

  /**
   * One adapter serves garantias, en_curso and perdidas, since all three are lists of
   * GarantiaBonoDto.
   */
  private val listOfGarantiaBonoDtoAdapter: JsonAdapter<List<GarantiaBonoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GarantiaBonoDto::class.java),
      emptySet(), "garantias")

  /**
   * Shared by motivos and motivos_rapidez.
   */
  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "motivos")

  /**
   * Reflective constructor looked up on the first parse that lacks a defaulted property, then
   * reused; Volatile makes a write from one thread visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<MisBonosResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MisBonosResponse").append(')') }

  override fun fromJson(reader: JsonReader): MisBonosResponse {
    // ok starts as false rather than null, so ok!! below cannot fail when the key is absent; the
    // mask still asks the constructor for the default in that case.
    var ok: Boolean? = false
    var semana: SemanaBonoDto? = null
    var reglas: ReglasBonoDto? = null
    var resumen: ResumenBonoDto? = null
    var rapidez: List<RapidezBonoDto>? = null
    var garantias: List<GarantiaBonoDto>? = null
    var en_curso: List<GarantiaBonoDto>? = null
    var perdidas: List<GarantiaBonoDto>? = null
    var motivos: Map<String, String>? = null
    var motivos_rapidez: Map<String, String>? = null
    // Every bit starts set, and reading a key clears its bit: bit 0 for ok, bits 4 to 9 for
    // rapidez through motivos_rapidez. semana, reglas and resumen have no bit because they have no
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader)
          if (ok == null) {
            // An explicit JSON null is rejected for every key, not only ok; a repeated key simply
            // overwrites the earlier value.
            throw Util.unexpectedNull("ok", "ok", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> semana = semanaBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("semana",
            "semana", reader)
        2 -> reglas = reglasBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reglas",
            "reglas", reader)
        3 -> resumen = resumenBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resumen",
            "resumen", reader)
        4 -> {
          rapidez = listOfRapidezBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "rapidez", "rapidez", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          garantias = listOfGarantiaBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "garantias", "garantias", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          en_curso = listOfGarantiaBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "en_curso", "en_curso", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          perdidas = listOfGarantiaBonoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "perdidas", "perdidas", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          motivos = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "motivos", "motivos", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          motivos_rapidez = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "motivos_rapidez", "motivos_rapidez", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc0e is the start value with bits 0 and 4 to 9 cleared, so it matches only when all
    // seven defaulted keys were read. Example: a reply missing just rapidez leaves bit 4 set,
    // giving 0xfffffc1e, and takes the reflective path.
    if (mask0 == 0xfffffc0e.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MisBonosResponse(
        ok = ok!!,
        semana = semana ?: throw Util.missingProperty("semana", "semana", reader),
        reglas = reglas ?: throw Util.missingProperty("reglas", "reglas", reader),
        resumen = resumen ?: throw Util.missingProperty("resumen", "resumen", reader),
        rapidez = rapidez!!,
        garantias = garantias!!,
        en_curso = en_curso!!,
        perdidas = perdidas!!,
        motivos = motivos!!,
        motivos_rapidez = motivos_rapidez!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (defaults are specified in Kotlin)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          MisBonosResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          SemanaBonoDto::class.java, ReglasBonoDto::class.java, ResumenBonoDto::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java,
          Map::class.java, Map::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults, so the nulls passed
      // for unread lists and maps are not kept; semana, reglas and resumen must still be present
      // or missingProperty is thrown.
      return localConstructor.newInstance(
          /* p0 = */ ok!!,
          /* p1 = */ semana ?: throw Util.missingProperty("semana", "semana", reader),
          /* p2 = */ reglas ?: throw Util.missingProperty("reglas", "reglas", reader),
          /* p3 = */ resumen ?: throw Util.missingProperty("resumen", "resumen", reader),
          /* p4 = */ rapidez,
          /* p5 = */ garantias,
          /* p6 = */ en_curso,
          /* p7 = */ perdidas,
          /* p8 = */ motivos,
          /* p9 = */ motivos_rapidez,
          /* p10 = */ mask0,
          /* p11 = */ null
      )
    }
  }

  /**
   * Accepts non-null values only; all ten keys are written every time, in options order, through
   * the same field adapters used for reading.
   */
  override fun toJson(writer: JsonWriter, value_: MisBonosResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("semana")
    semanaBonoDtoAdapter.toJson(writer, value_.semana)
    writer.name("reglas")
    reglasBonoDtoAdapter.toJson(writer, value_.reglas)
    writer.name("resumen")
    resumenBonoDtoAdapter.toJson(writer, value_.resumen)
    writer.name("rapidez")
    listOfRapidezBonoDtoAdapter.toJson(writer, value_.rapidez)
    writer.name("garantias")
    listOfGarantiaBonoDtoAdapter.toJson(writer, value_.garantias)
    writer.name("en_curso")
    listOfGarantiaBonoDtoAdapter.toJson(writer, value_.en_curso)
    writer.name("perdidas")
    listOfGarantiaBonoDtoAdapter.toJson(writer, value_.perdidas)
    writer.name("motivos")
    mapOfStringStringAdapter.toJson(writer, value_.motivos)
    writer.name("motivos_rapidez")
    mapOfStringStringAdapter.toJson(writer, value_.motivos_rapidez)
    writer.endObject()
  }
}
