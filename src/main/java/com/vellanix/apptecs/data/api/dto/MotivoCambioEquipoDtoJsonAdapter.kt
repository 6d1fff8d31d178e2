/*
 * Converts MotivoCambioEquipoDto to and from a JSON object with the keys clave and texto, both
 * handled as nullable strings. fromJson records in a bitmask which keys it saw. If both keys
 * appeared, it builds the DTO through its primary constructor. Otherwise it calls the Kotlin
 * default-argument constructor, found by reflection and cached for later calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MotivoCambioEquipoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MotivoCambioEquipoDto>() {
  /**
   * The index order is what the when branches rely on: 0 is clave and 1 is texto, so reordering
   * these names would swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clave", "texto")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "clave")

  @Volatile
  private var constructorRef: Constructor<MotivoCambioEquipoDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MotivoCambioEquipoDto)"

  override fun fromJson(reader: JsonReader): MotivoCambioEquipoDto {
    var clave: String? = null
    var texto: String? = null
    // Starts with every bit set. Reading clave clears bit 0 and reading texto clears bit 1. An
    // explicit JSON null still clears the bit, and a repeated key just overwrites the earlier
    // value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          clave = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          texto = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when both low bits are cleared. For example, a body with only clave leaves
    // 0xfffffffe, so texto falls back to its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return MotivoCambioEquipoDto(
        clave = clave,
        texto = texto
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructtor = this.constructorRef ?:
        MotivoCambioEquipoDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // In the synthetic constructor, each set mask bit makes that parameter take its declared
    // default, and the final argument is the null marker.
    return localConstructtor.newInstance(
          clave,
          texto,
          mask0,
          null 
          )
  }

  /**
   * Both names are always written. Whether null values reach the output depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: MotivoCambioEquipoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("clave")
    nullableStringAdapter.toJson(writer, value_.clave)
    writer.name("texto")
    nullableStringAdapter.toJson(writer, value_.texto)
    writer.endObject()
  }
}
