/*
 * Converts GuardarRutaFoBody to and from a JSON object with the keys id_servicio, id_reporte,
 * id_nap and intermedios. The constructor builds its sub-adapters from the given Moshi once, and
 * both directions reuse them. fromJson gathers each key into a nullable local and builds the
 * object only after the closing brace, so all four keys are required and none may be null. toJson
 * writes the four keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GuardarRutaFoBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GuardarRutaFoBody>() {

  /**
   * The index of each name here is the branch number in fromJson's when, so the two orders must
   * stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id_servicio", "id_reporte",
      "id_nap", "intermedios")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id_servicio")

  /**
   * The elements use the boxed Double type because they sit inside generic lists; a value looks
   * like [[1.5, 2.0], [3.0, 4.0]].
   */
  private val listOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(List::class.java, Double::class.javaObjectType)),
      emptySet(), "intermedios")

  override fun toString(): String = "GeneratedJsonAdapter(GuardarRutaFoBody)"

  override fun fromJson(reader: JsonReader): GuardarRutaFoBody {
    var id_servicio: Int? = null
    var id_reporte: Int? = null
    var id_nap: Int? = null
    var intermedios: List<List<Double>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the matching index in options, or -1 for any other key. A repeated key is
      // read again, so its last value wins.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here rather than later being reported as a missing
        // key.
        0 -> id_servicio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_servicio",
            "id_servicio", reader)
        1 -> id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_reporte",
            "id_reporte", reader)
        2 -> id_nap = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_nap", "id_nap",
            reader)
        3 -> intermedios = listOfListOfDoubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("intermedios", "intermedios", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null at this point and raises missingProperty, naming
    // that key.
    return GuardarRutaFoBody(
        id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio",
            reader),
        id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
        id_nap = id_nap ?: throw Util.missingProperty("id_nap", "id_nap", reader),
        intermedios = intermedios ?: throw Util.missingProperty("intermedios", "intermedios",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GuardarRutaFoBody?) {
    // Nullable values must go through nullSafe(), which handles null before this method is
    // reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_servicio")
    intAdapter.toJson(writer, value_.id_servicio)
    writer.name("id_reporte")
    intAdapter.toJson(writer, value_.id_reporte)
    writer.name("id_nap")
    intAdapter.toJson(writer, value_.id_nap)
    writer.name("intermedios")
    listOfListOfDoubleAdapter.toJson(writer, value_.intermedios)
    writer.endObject()
  }
}
