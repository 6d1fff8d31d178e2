/*
 * Converts between JSON objects and ProximidadBody with Moshi, requiring both the integer
 * "id_reporte" and the string "respuesta". Reading walks the object's names through the options
 * table, passes each value to the matching delegate adapter, and checks after the loop that both
 * names were seen. Unknown names are skipped. Writing emits both names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProximidadBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ProximidadBody>() {
  /**
   * The index order here is what selectName returns, so it must match the when branches in
   * fromJson: 0 is "id_reporte" and 1 is "respuesta".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id_reporte", "respuesta")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id_reporte")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "respuesta")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ProximidadBody").append(')') }

  public override fun fromJson(reader: JsonReader): ProximidadBody {
    var id_reporte: Int? = null
    var respuesta: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, as it is read. A missing key is rejected only
        // after the loop.
        0 -> id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
            "id_reporte", reader)
        1 -> respuesta = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("respuesta",
            "respuesta", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A property still null here means its name never appeared. For example, {"id_reporte": 3}
    // fails because "respuesta" is missing.
    return ProximidadBody(
        id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
        respuesta = respuesta ?: throw Util.missingProperty("respuesta", "respuesta", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProximidadBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_reporte")
    intAdapter.toJson(writer, value_.id_reporte)
    writer.name("respuesta")
    stringAdapter.toJson(writer, value_.respuesta)
    writer.endObject()
  }
}
