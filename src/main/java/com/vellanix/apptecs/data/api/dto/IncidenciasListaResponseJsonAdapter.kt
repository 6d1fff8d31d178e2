/*
 * Moshi adapter between JSON objects and IncidenciasListaResponse, whose keys ok, incidencias and
 * total all have defaults. fromJson records which keys arrived in a three-bit mask and uses the
 * plain constructor only when all three are present; otherwise a reflected defaults constructor
 * fills in the rest. The list adapter delegates each element to the adapter Moshi supplies for
 * IncidenciaResumenDto.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciasListaResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<IncidenciasListaResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "incidencias", "total")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  /**
   * Built from a parameterized List<IncidenciaResumenDto> type so Moshi can resolve the element
   * adapter.
   */
  private val listOfIncidenciaResumenDtoAdapter:
      JsonAdapter<List<IncidenciaResumenDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IncidenciaResumenDto::class.java),
      emptySet(), "incidencias")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<IncidenciasListaResponse>? = null

  /**
   * 46 is the length of "GeneratedJsonAdapter(IncidenciasListaResponse)": 21 + 24 + 1.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("IncidenciasListaResponse").append(')') }

  override fun fromJson(reader: JsonReader): IncidenciasListaResponse {
    var ok: Boolean? = false
    var incidencias: List<IncidenciaResumenDto>? = null
    var total: Int? = 0
    // Bits 0 to 2 track ok, incidencias and total; a field whose key is absent keeps its bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            ok = booleanAdapter.fromJson(reader)
            if (ok == null) {
                throw Util.unexpectedNull("ok", "ok", reader)
            }
            mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
            incidencias = listOfIncidenciaResumenDtoAdapter.fromJson(reader)
            // A JSON null list is rejected here rather than replaced by the empty-list default.
            if (incidencias == null) {
              throw Util.unexpectedNull("incidencias", "incidencias", reader)
            }
            mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
            total = intAdapter.fromJson(reader)
            if (total == null) {
              throw Util.unexpectedNull("total", "total", reader)
            }
            mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means all three bits are clear. Example: a body without "total" leaves mask0 at
    // 0xfffffffc, so the defaults constructor supplies total.
    if (mask0 == 0xfffffff8.toInt()) {
      return IncidenciasListaResponse(
        ok = ok as Boolean,
        incidencias = incidencias as List<IncidenciaResumenDto>,
        total = total as Int,
      )
    } else {
      // Cached after the first lookup; the signature is the three fields, then the int mask and
      // the marker type, and null is passed for the marker.
      @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
      val localConstructorRef = this.constructorRef ?:
          IncidenciasListaResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructorRef.newInstance(
          ok,
          incidencias,
          total,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: IncidenciasListaResponse?) {
    // A null value throws; callers that want JSON null must wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("incidencias")
    listOfIncidenciaResumenDtoAdapter.toJson(writer, value_.incidencias)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
