/*
 * Converts between JSON objects and SemanaBonoDto using Moshi. ini and fin are required non-null
 * strings, while pago is nullable with a default, so only pago is tracked in mask0. After reading,
 * the code uses the primary constructor when pago appeared and otherwise uses a cached reflective
 * defaults constructor.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("FunctionName", "DEPRECATION")
class SemanaBonoDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SemanaBonoDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ini", "fin", "pago")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ini")

  /**
   * A separate nullable adapter keeps an explicit JSON null for pago as null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pago")

  @Volatile
  private var constructorRef: Constructor<SemanaBonoDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SemanaBonoDto)"

  override fun fromJson(reader: JsonReader): SemanaBonoDto {
    var ini: String? = null
    var fin: String? = null
    var pago: String? = null
    // Only bit 2 is ever cleared, matching pago's third constructor position. ini and fin are
    // checked for absence after the loop instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null here throws unexpectedNull, while a missing key throws missingProperty after
        // the loop.
        0 -> ini = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ini", "ini",
            reader)
        1 -> fin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fin", "fin",
            reader)
        2 -> {
          pago = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // `pago` present: use the primary constructor directly.
    if (mask0 == 0xfffffffb.toInt()) {
      return SemanaBonoDto(ini ?: throw Util.missingProperty("ini", "ini", reader), fin ?:
          throw Util.missingProperty("fin", "fin", reader), pago)
    }
    // For example, {"ini":"a","fin":"b"} leaves mask0 at -1, so bit 2 stays set and the
    // constructor gives pago its default null.
    val localConstructor: Constructor<SemanaBonoDto> = this.constructorRef ?:
        SemanaBonoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        ini ?: throw Util.missingProperty("ini", "ini", reader),
        fin ?: throw Util.missingProperty("fin", "fin", reader),
        pago,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, `value`: SemanaBonoDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ini")
    stringAdapter.toJson(writer, `value`.ini)
    writer.name("fin")
    stringAdapter.toJson(writer, `value`.fin)
    writer.name("pago")
    // pago is passed to the writer even when null, through the nullable adapter.
    nullableStringAdapter.toJson(writer, `value`.pago)
    writer.endObject()
  }
}
