/*
 * Reads and writes ReglasBonoDto as a JSON object with seven keys. fromJson tracks in a bitmask
 * which keys it saw and rejects a JSON null for any of the six numeric fields. Absent keys take
 * the data class defaults through the Kotlin defaults constructor, which is found once by
 * reflection and kept in constructorRef. toJson always writes all seven keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReglasBonoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReglasBonoDto>() {
  /**
   * The index of each name is what selectName returns, the when branch it selects and the bit it
   * clears in mask0, so all three must stay in step when fields change.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rapidez", "rapidez_min",
      "plazo_dias", "gar_inst_fibra", "gar_inst_antena", "gar_rep", "apelar_limite")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "rapidez")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "apelar_limite")

  @Volatile private var constructorRef: Constructor<ReglasBonoDto>? = null

  override fun fromJson(reader: JsonReader): ReglasBonoDto {
    // The 0.0 starting values are only placeholders. When a key is absent its mask bit stays set
    // and the constructor uses the declared default instead, so a missing rapidez_min becomes
    // 90.0, not 0.0.
    var rapidez: Double? = 0.0
    var rapidezMin: Double? = 0.0
    var plazoDias: Double? = 0.0
    var garInstFibra: Double? = 0.0
    var garInstAntena: Double? = 0.0
    var garRep: Double? = 0.0
    var apelarLimite: String? = null
    // Starts with all bits set; bits 0 to 5 belong to the six numbers in option order, and bit 6
    // belongs to apelar_limite.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rapidez = doubleAdapter.fromJson(reader)
          // A JSON null for a non-null Double stops parsing with the error from
          // Util.unexpectedNull, rather than falling back to the default.
          if (rapidez == null) {
            throw Util.unexpectedNull("rapidez", "rapidez", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          rapidezMin = doubleAdapter.fromJson(reader)
          if (rapidezMin == null) {
            throw Util.unexpectedNull("rapidez_min", "rapidez_min", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          plazoDias = doubleAdapter.fromJson(reader)
          if (plazoDias == null) {
            throw Util.unexpectedNull("plazo_dias", "plazo_dias", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          garInstFibra = doubleAdapter.fromJson(reader)
          if (garInstFibra == null) {
            throw Util.unexpectedNull("gar_inst_fibra", "gar_inst_fibra", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          garInstAntena = doubleAdapter.fromJson(reader)
          if (garInstAntena == null) {
            throw Util.unexpectedNull("gar_inst_antena", "gar_inst_antena", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          garRep = doubleAdapter.fromJson(reader)
          if (garRep == null) {
            throw Util.unexpectedNull("gar_rep", "gar_rep", reader)
          }
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // Unlike the numbers, apelar_limite accepts a JSON null and still clears bit 6, counting
          // as present.
          apelarLimite = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all seven keys read, the low seven bits are clear and the mask is 0xffffff80; the casts
    // below cannot fail then, because each number was checked for null. For {"rapidez": 5} the
    // mask is 0xfffffffe, and the reflective branch fills the other six fields from their
    // defaults.
    return if (mask0 == 0xffffff80.toInt()) {
      // All parameters default value are present, invoke the constructor directly.
      ReglasBonoDto(
          rapidez = rapidez as Double,
          rapidez_min = rapidezMin as Double,
          plazo_dias = plazoDias as Double,
          gar_inst_fibra = garInstFibra as Double,
          gar_inst_antena = garInstAntena as Double,
          gar_rep = garRep as Double,
          apelar_limite = apelarLimite
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<ReglasBonoDto> = this.constructorRef ?:
          ReglasBonoDto::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask passed here tells Kotlin which parameters to replace with their defaults, and the
      // placeholder values sent for those parameters are ignored.
      localConstructor.newInstance(
          rapidez,
          rapidezMin,
          plazoDias,
          garInstFibra,
          garInstAntena,
          garRep,
          apelarLimite,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReglasBonoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rapidez")
    doubleAdapter.toJson(writer, value_.rapidez)
    writer.name("rapidez_min")
    doubleAdapter.toJson(writer, value_.rapidez_min)
    writer.name("plazo_dias")
    doubleAdapter.toJson(writer, value_.plazo_dias)
    writer.name("gar_inst_fibra")
    doubleAdapter.toJson(writer, value_.gar_inst_fibra)
    writer.name("gar_inst_antena")
    doubleAdapter.toJson(writer, value_.gar_inst_antena)
    writer.name("gar_rep")
    doubleAdapter.toJson(writer, value_.gar_rep)
    writer.name("apelar_limite")
    nullableStringAdapter.toJson(writer, value_.apelar_limite)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ReglasBonoDto").append(')') }
}
