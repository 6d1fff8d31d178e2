/*
 * Converts a CajaDentroResponse to and from a JSON object with eight optional keys. Nested values
 * go to adapters that Moshi supplies for CajaDentroCaja, LuzDentroDto and lists of the three item
 * types, and these are looked up once, when this adapter is constructed. fromJson records which
 * keys it saw in the bitmask mask0. It then builds the object through the primary constructor when
 * every key was present, or otherwise through a default-filling constructor found by reflection
 * and cached in constructorRef. toJson writes all eight names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CajaDentroResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CajaDentroResponse>() {
  /**
   * selectName returns indices 0–7 in this order, so reordering the list breaks the mapping in the
   * when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "version", "error", "caja",
      "cables", "splitters", "uniones", "luz")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "version")

  private val nullableCajaDentroCajaAdapter: JsonAdapter<CajaDentroCaja?> =
      moshi.adapter(CajaDentroCaja::class.java, emptySet(), "caja")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi chooses an adapter that decodes
   * each array entry as a CableDentroDto rather than building a raw list.
   */
  private val nullableListOfCableDentroDtoAdapter:
      JsonAdapter<List<CableDentroDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CableDentroDto::class.java),
      emptySet(), "cables")

  private val nullableListOfSplitterDentroDtoAdapter:
      JsonAdapter<List<SplitterDentroDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SplitterDentroDto::class.java),
      emptySet(), "splitters")

  private val nullableListOfUnionDentroDtoAdapter:
      JsonAdapter<List<UnionDentroDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UnionDentroDto::class.java),
      emptySet(), "uniones")

  private val nullableLuzDentroDtoAdapter: JsonAdapter<LuzDentroDto?> =
      moshi.adapter(LuzDentroDto::class.java, emptySet(), "luz")

  @Volatile
  private var constructorRef: Constructor<CajaDentroResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CajaDentroResponse").append(')') }

  override fun fromJson(reader: JsonReader): CajaDentroResponse {
    var `ok`: Boolean? = null
    var `version`: String? = null
    var `error`: String? = null
    var `caja`: CajaDentroCaja? = null
    var `cables`: List<CableDentroDto>? = null
    var `splitters`: List<SplitterDentroDto>? = null
    var `uniones`: List<UnionDentroDto>? = null
    var `luz`: LuzDentroDto? = null
    // Bit i is cleared when key i is read, null values included; keys missing from the JSON keep
    // their bit set and later take the constructor's defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          `ok` = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          `version` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          `error` = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          `caja` = nullableCajaDentroCajaAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          `cables` = nullableListOfCableDentroDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          `splitters` = nullableListOfSplitterDentroDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          `uniones` = nullableListOfUnionDentroDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          `luz` = nullableLuzDentroDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all eight keys are present the low byte is cleared, giving 0xffffff00. For example,
    // {"ok":false,"error":"x"} leaves 0xfffffffa, so the other six properties fall back to their
    // defaults through the reflective constructor.
    if (mask0 == 0xffffff00.toInt()) {
      return CajaDentroResponse(
        ok = ok,
        version = version,
        error = error,
        caja = caja,
        cables = cables,
        splitters = splitters,
        uniones = uniones,
        luz = luz,
      )
    }
    // Generic types are erased at runtime, so each list parameter is matched as a plain List; the
    // Int parameter takes the default mask and the marker parameter receives null.
    val localConstructorRef = constructorRef
        ?: CajaDentroResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        String::class.java, String::class.java, CajaDentroCaja::class.java, List::class.java,
        List::class.java, List::class.java, LuzDentroDto::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it }
    return localConstructorRef.newInstance(
      ok,
      version,
      error,
      caja,
      cables,
      splitters,
      uniones,
      luz,
      mask0,
      null,
    )
  }

  /**
   * fromJson accepts keys in any order and skips unknown ones, but the output always uses this
   * fixed key order and throws on a null top-level value.
   */
  override fun toJson(writer: JsonWriter, value_: CajaDentroResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("caja")
    nullableCajaDentroCajaAdapter.toJson(writer, value_.caja)
    writer.name("cables")
    nullableListOfCableDentroDtoAdapter.toJson(writer, value_.cables)
    writer.name("splitters")
    nullableListOfSplitterDentroDtoAdapter.toJson(writer, value_.splitters)
    writer.name("uniones")
    nullableListOfUnionDentroDtoAdapter.toJson(writer, value_.uniones)
    writer.name("luz")
    nullableLuzDentroDtoAdapter.toJson(writer, value_.luz)
    writer.endObject()
  }
}
