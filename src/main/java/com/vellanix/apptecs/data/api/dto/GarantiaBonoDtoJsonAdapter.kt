/*
 * Converts GarantiaBonoDto to and from a JSON object whose 18 keys map one-to-one onto its
 * properties. fromJson reads keys in any order through selectName and records in the bit mask
 * mask0 which defaulted properties arrived. It then calls the public constructor, or, when any
 * defaulted key is absent, a reflectively found defaults constructor cached in constructorRef.
 * toJson writes every property back under the same key names in a fixed order. The delegate
 * adapters are obtained once from the Moshi instance and reused for every call.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GarantiaBonoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GarantiaBonoDto>() {
  /**
   * selectName returns the position of a matched name in this list, so the order here must stay in
   * step with the branch numbers in fromJson and the bit positions in mask0; adding or moving a
   * key means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "id_servicio",
      "no_servicio", "cliente", "fecha_out", "vence", "clase", "tecnologia", "falla", "estado",
      "monto", "monto_posible", "dias_faltan", "apelacion", "apelar_hasta", "apelable",
      "falla_info", "trabajo_info")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "no_servicio")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "clase")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "falla")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "monto")

  private val nullableApelacionBonoDtoAdapter: JsonAdapter<ApelacionBonoDto?> =
      moshi.adapter(ApelacionBonoDto::class.java, emptySet(), "apelacion")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "apelable")

  private val nullableFallaBonoDtoAdapter: JsonAdapter<FallaBonoDto?> =
      moshi.adapter(FallaBonoDto::class.java, emptySet(), "falla_info")

  @Volatile
  private var constructorRef: Constructor<GarantiaBonoDto>? = null

  /**
   * 37 is the exact length of "GeneratedJsonAdapter(GarantiaBonoDto)".
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("GarantiaBonoDto").append(')') }

  override fun fromJson(reader: JsonReader): GarantiaBonoDto {
    var id: Int? = null
    // The starting 0 here, like 0.0 for monto and monto_posible and false for apelable, gives the
    // reflective call a non-null value for a primitive parameter when the key is absent; the mask
    // bit then stays set and the constructor's own default replaces it.
    var id_servicio: Int? = 0
    var no_servicio: String? = null
    var cliente: String? = null
    var fecha_out: String? = null
    var vence: String? = null
    var clase: String? = null
    var tecnologia: String? = null
    var falla: Int? = null
    var estado: String? = null
    var monto: Double? = 0.0
    var monto_posible: Double? = 0.0
    var dias_faltan: Int? = null
    var apelacion: ApelacionBonoDto? = null
    var apelar_hasta: String? = null
    var apelable: Boolean? = false
    var falla_info: FallaBonoDto? = null
    var trabajo_info: FallaBonoDto? = null
    // Starts with every bit set; reading the key at position n (1 to 17) clears bit n. After the
    // loop, a bit still set in 1..17 marks a property whose default the constructor must apply.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id has no default, so it clears no mask bit; a JSON null throws here, and a missing key
        // throws later when the constructor arguments are built.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          id_servicio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_servicio",
              "id_servicio", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          no_servicio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          cliente = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          fecha_out = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          vence = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          clase = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clase", "clase",
              reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          tecnologia = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tecnologia",
              "tecnologia", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          // An explicit JSON null still clears the bit, so null is passed rather than the
          // property's default; only an absent key gets the default.
          falla = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          estado = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("estado", "estado",
              reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          monto = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("monto", "monto",
              reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          monto_posible = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "monto_posible", "monto_posible", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          dias_faltan = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          apelacion = nullableApelacionBonoDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          apelar_hasta = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          apelable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apelable",
              "apelable", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          falla_info = nullableFallaBonoDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          trabajo_info = nullableFallaBonoDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys not in options are read past together with their whole value, so extra fields do
          // not fail the decode.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffc0001 has bits 0 and 18 to 31 set and bits 1 to 17 clear, so it matches only when all
    // 17 defaulted keys were present. If, say, "monto" is missing, bit 10 (0x400) stays set, mask0
    // becomes 0xfffc0401 and the reflective branch runs.
    if (mask0 == 0xfffc0001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GarantiaBonoDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          id_servicio = id_servicio!!,
          no_servicio = no_servicio,
          cliente = cliente,
          fecha_out = fecha_out,
          vence = vence,
          clase = clase!!,
          tecnologia = tecnologia!!,
          falla = falla,
          estado = estado!!,
          monto = monto!!,
          monto_posible = monto_posible!!,
          dias_faltan = dias_faltan,
          apelacion = apelacion,
          apelar_hasta = apelar_hasta,
          apelable = apelable!!,
          falla_info = falla_info,
          trabajo_info = trabajo_info
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GarantiaBonoDto> = this.constructorRef ?:
          GarantiaBonoDto::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          Double::class.java, Double::class.java, Int::class.javaObjectType,
          ApelacionBonoDto::class.java, String::class.java, Boolean::class.java,
          FallaBonoDto::class.java, FallaBonoDto::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0 tells the constructor which
      // properties to default, and null fills the trailing marker parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          id_servicio,
          no_servicio,
          cliente,
          fecha_out,
          vence,
          clase,
          tecnologia,
          falla,
          estado,
          monto,
          monto_posible,
          dias_faltan,
          apelacion,
          apelar_hasta,
          apelable,
          falla_info,
          trabajo_info,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all 18 keys in options order; whether a null property appears as a JSON null depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: GarantiaBonoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("id_servicio")
    intAdapter.toJson(writer, value_.id_servicio)
    writer.name("no_servicio")
    nullableStringAdapter.toJson(writer, value_.no_servicio)
    writer.name("cliente")
    nullableStringAdapter.toJson(writer, value_.cliente)
    writer.name("fecha_out")
    nullableStringAdapter.toJson(writer, value_.fecha_out)
    writer.name("vence")
    nullableStringAdapter.toJson(writer, value_.vence)
    writer.name("clase")
    stringAdapter.toJson(writer, value_.clase)
    writer.name("tecnologia")
    stringAdapter.toJson(writer, value_.tecnologia)
    writer.name("falla")
    nullableIntAdapter.toJson(writer, value_.falla)
    writer.name("estado")
    stringAdapter.toJson(writer, value_.estado)
    writer.name("monto")
    doubleAdapter.toJson(writer, value_.monto)
    writer.name("monto_posible")
    doubleAdapter.toJson(writer, value_.monto_posible)
    writer.name("dias_faltan")
    nullableIntAdapter.toJson(writer, value_.dias_faltan)
    writer.name("apelacion")
    nullableApelacionBonoDtoAdapter.toJson(writer, value_.apelacion)
    writer.name("apelar_hasta")
    nullableStringAdapter.toJson(writer, value_.apelar_hasta)
    writer.name("apelable")
    booleanAdapter.toJson(writer, value_.apelable)
    writer.name("falla_info")
    nullableFallaBonoDtoAdapter.toJson(writer, value_.falla_info)
    writer.name("trabajo_info")
    nullableFallaBonoDtoAdapter.toJson(writer, value_.trabajo_info)
    writer.endObject()
  }
}
