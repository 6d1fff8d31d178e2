/*
 * Converts CajaVivoResponse to and from JSON objects for Moshi, passing each field to a nested
 * adapter taken from the Moshi instance at construction. Reading walks the object's keys once,
 * matches each key to an index in a fixed name table, and records in a bit mask which of the
 * eleven fields appeared. When all eleven appeared, the primary constructor is called directly.
 * Otherwise a reflective constructor that takes the mask is used, so absent fields get their
 * declared defaults, and that constructor is cached for later reads. Writing walks the same eleven
 * properties in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CajaVivoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CajaVivoResponse>() {
  /**
   * Each name's position here is the index that selectName returns, so it must match the when
   * branches in fromJson. Reordering one without the other puts values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "error", "caja",
      "metros", "limite", "permitido", "leido", "cada_ping", "cada_senal", "resumen", "servicios")

  /**
   * This adapter serves both ok and permitido. Likewise, the String, Double and Int adapters below
   * each serve two fields.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  private val nullableCajaVivoCajaAdapter: JsonAdapter<CajaVivoCaja?> = moshi.adapter(CajaVivoCaja::class.java,
      emptySet(), "caja")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "metros")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "cada_ping")

  private val nullableCajaVivoResumenAdapter: JsonAdapter<CajaVivoResumen?> =
      moshi.adapter(CajaVivoResumen::class.java, emptySet(), "resumen")

  private val nullableListOfCajaVivoServicioAdapter: JsonAdapter<List<CajaVivoServicio>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CajaVivoServicio::class.java),
      emptySet(), "servicios")

  @Volatile
  private var constructorRef: Constructor<CajaVivoResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CajaVivoResponse").append(')') }

  @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType", "DEPRECATION")
  override fun fromJson(reader: JsonReader): CajaVivoResponse {
    var ok: Boolean? = null
    var error: String? = null
    var caja: CajaVivoCaja? = null
    var metros: Double? = null
    var limite: Double? = null
    var permitido: Boolean? = null
    var leido: String? = null
    var cada_ping: Int? = null
    var cada_senal: Int? = null
    var resumen: CajaVivoResumen? = null
    var servicios: List<CajaVivoServicio>? = null
    // The mask starts with all bits set, and reading option n clears bit n, so a bit still set
    // means that key never appeared. A key given with JSON null still clears its bit and passes
    // null instead of the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          caja = nullableCajaVivoCajaAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          metros = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          limite = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          permitido = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          leido = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          cada_ping = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          cada_senal = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          resumen = nullableCajaVivoResumenAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          servicios = nullableListOfCajaVivoServicioAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2048 is -1 with the low 11 bits cleared, meaning every key was seen. Example: if only ok
    // and caja are present, the mask is -1 and ~1 and ~4 = -6, so the reflective path below runs.
    if (mask0 == -2048) {
      return CajaVivoResponse(
        ok = ok,
        error = error,
        caja = caja,
        metros = metros,
        limite = limite,
        permitido = permitido,
        leido = leido,
        cada_ping = cada_ping,
        cada_senal = cada_senal,
        resumen = resumen,
        servicios = servicios
      )
    }
    // Kotlin's synthetic defaults constructor takes the eleven values in declaration order, then
    // the Int mask, where a set bit selects that parameter's default, then a marker argument
    // passed as null.
    val localConstructor: Constructor<CajaVivoResponse> = this.constructorRef ?:
        CajaVivoResponse::class.java.getDeclaredConstructor(java.lang.Boolean::class.java,
        String::class.java, CajaVivoCaja::class.java, java.lang.Double::class.java,
        java.lang.Double::class.java, java.lang.Boolean::class.java, String::class.java,
        java.lang.Integer::class.java, java.lang.Integer::class.java, CajaVivoResumen::class.java,
        List::class.java, java.lang.Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      ok,
      error,
      caja,
      metros,
      limite,
      permitido,
      leido,
      cada_ping,
      cada_senal,
      resumen,
      servicios,
      mask0,
      null
    )
  }

  /**
   * A null value throws here instead of being written as JSON null; callers who want JSON null
   * must wrap the adapter with nullSafe(). Null properties go to the nested adapters, so whether
   * their names appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: CajaVivoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("caja")
    nullableCajaVivoCajaAdapter.toJson(writer, value_.caja)
    writer.name("metros")
    nullableDoubleAdapter.toJson(writer, value_.metros)
    writer.name("limite")
    nullableDoubleAdapter.toJson(writer, value_.limite)
    writer.name("permitido")
    nullableBooleanAdapter.toJson(writer, value_.permitido)
    writer.name("leido")
    nullableStringAdapter.toJson(writer, value_.leido)
    writer.name("cada_ping")
    nullableIntAdapter.toJson(writer, value_.cada_ping)
    writer.name("cada_senal")
    nullableIntAdapter.toJson(writer, value_.cada_senal)
    writer.name("resumen")
    nullableCajaVivoResumenAdapter.toJson(writer, value_.resumen)
    writer.name("servicios")
    nullableListOfCajaVivoServicioAdapter.toJson(writer, value_.servicios)
    writer.endObject()
  }
}
