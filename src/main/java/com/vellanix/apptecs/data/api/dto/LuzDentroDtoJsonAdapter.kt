/*
 * Converts LuzDentroDto to and from JSON and tracks which keys appeared, so that absent ones take
 * the class's default values. fromJson records presence in a bit mask. When both keys were seen it
 * constructs the object directly; otherwise it calls a defaults-aware constructor, found by
 * reflection and cached.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LuzDentroDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LuzDentroDto>() {
  /**
   * The field is volatile so other threads see the cached value once stored. Concurrent first
   * calls may each look it up, which only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<LuzDentroDto>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("entra", "sale")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "entra")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LuzDentroDto").append(')') }

  override fun fromJson(reader: JsonReader): LuzDentroDto {
    var entra: Double? = null
    var sale: Double? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          entra = nullableDoubleAdapter.fromJson(reader)
          // Bit 0 is cleared even when the value is JSON null, because it records presence, not
          // the value.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          sale = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1 and clearing bits 0 and 1 gives -4, so this matches only when both keys
    // appeared.
    if (mask0 == -4) {
      // Every property was present, so no defaults are needed.
      return LuzDentroDto(
          entra = entra,
          sale = sale
      )
    }
    // Otherwise go through the synthetic constructor that fills in the defaults.
    val localConstructor: Constructor<LuzDentroDto> = this.constructorRef
        ?: LuzDentroDto::class.java.getDeclaredConstructor(Double::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set bits mark the parameters that take defaults. If only entra was sent, mask0 is -2, so bit
    // 1 makes sale fall back to null. The trailing null fills the marker parameter.
    return localConstructor.newInstance(entra, sale, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: LuzDentroDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entra")
    nullableDoubleAdapter.toJson(writer, value_.entra)
    writer.name("sale")
    nullableDoubleAdapter.toJson(writer, value_.sale)
    writer.endObject()
  }
}
