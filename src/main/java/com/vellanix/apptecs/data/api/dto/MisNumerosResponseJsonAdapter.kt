/*
 * Converts MisNumerosResponse to and from JSON, handing the mis_numeros and meta_altas objects to
 * the adapters Moshi resolves for those types. fromJson records the keys it sees in mask0. It
 * builds through the primary constructor only when all four keys appeared. Otherwise it uses a
 * cached reflective constructor so the defaults declared in MisNumerosResponse apply. toJson
 * writes the four keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MisNumerosResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MisNumerosResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "generado", "mis_numeros",
      "meta_altas")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "generado")

  private val nullableMisNumerosDtoAdapter: JsonAdapter<MisNumerosDto?> =
      moshi.adapter(MisNumerosDto::class.java, emptySet(), "mis_numeros")

  private val nullableMetaAltasDtoAdapter: JsonAdapter<MetaAltasDto?> =
      moshi.adapter(MetaAltasDto::class.java, emptySet(), "meta_altas")

  @Volatile
  private var constructorRef: Constructor<MisNumerosResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MisNumerosResponse").append(')') }

  override fun fromJson(reader: JsonReader): MisNumerosResponse {
    var ok: Boolean? = false
    var generado: String? = null
    var mis_numeros: MisNumerosDto? = null
    var meta_altas: MetaAltasDto? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // ok may be missing from the JSON, but an explicit null for it throws.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          generado = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit null is accepted here; a nested object is parsed by the adapter resolved
          // for MisNumerosDto.
          mis_numeros = nullableMisNumerosDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          meta_altas = nullableMetaAltasDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // This check passes only when all four low bits are cleared. For example, {"ok":false} leaves
    // 0xfffffffe, so the reflective branch runs and generado, mis_numeros and meta_altas get their
    // declared null defaults. An empty object yields ok = true rather than the initial false.
    if (mask0 == 0xfffffff0.toInt()) {
      return MisNumerosResponse(
        ok = ok!!,
        generado = generado,
        mis_numeros = mis_numeros,
        meta_altas = meta_altas
      )
    } else {
      // The parameter list is the four fields, then the Int mask, then the marker; the lookup runs
      // once and is cached in constructorRef.
      val localConstructor = this.constructorRef ?:
          MisNumerosResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          String::class.java, MisNumerosDto::class.java, MetaAltasDto::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          ok,
          generado,
          mis_numeros,
          meta_altas,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MisNumerosResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null nested values are passed to the nullable adapters; whether they appear as null in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("generado")
    nullableStringAdapter.toJson(writer, value_.generado)
    writer.name("mis_numeros")
    nullableMisNumerosDtoAdapter.toJson(writer, value_.mis_numeros)
    writer.name("meta_altas")
    nullableMetaAltasDtoAdapter.toJson(writer, value_.meta_altas)
    writer.endObject()
  }
}
