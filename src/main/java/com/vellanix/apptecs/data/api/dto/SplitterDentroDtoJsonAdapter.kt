/*
 * Converts between JSON objects and SplitterDentroDto for Moshi. fromJson reads each matched key
 * into a local and clears one bit of mask0 for it. It then builds the DTO with the plain
 * constructor when all keys appeared, or with a cached reflective constructor that fills in
 * defaults. toJson writes all nine keys in a fixed order, using the same three delegate adapters.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SplitterDentroDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SplitterDentroDto>() {
  /**
   * selectName returns the position of a matched key in this list, so this order must match the
   * numbered branches in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "salidas",
      "nivel", "desbalance", "padre", "padre_salida", "ocupadas", "servicios")

  /**
   * Uses the boxed Int type so a JSON null decodes to null instead of failing; all six Int?
   * properties share it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  /**
   * Built with Types so the adapter knows the element type, which List alone loses at runtime.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "ocupadas")

  /**
   * Caches the default-filling constructor after its first lookup so later partial objects skip
   * the reflective search.
   */
  @Volatile
  private var constructorRef: Constructor<SplitterDentroDto>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SplitterDentroDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): SplitterDentroDto {
    var id: Int? = null
    var nombre: String? = null
    var salidas: Int? = null
    var nivel: Int? = null
    var desbalance: String? = null
    var padre: Int? = null
    var padre_salida: Int? = null
    var ocupadas: List<Int>? = null
    var servicios: Int? = null
    // Starts with every bit set, and bit n is cleared when the key at index n appears, even if its
    // value is null. For example, an object with only id and nombre leaves mask0 = 0xfffffffc.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          salidas = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          nivel = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          desbalance = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          padre = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          padre_salida = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          ocupadas = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          servicios = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The values are equal only when bits 0 through 8 were all cleared, meaning all nine keys
    // appeared.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters were present
      return SplitterDentroDto(id, nombre, salidas, nivel, desbalance, padre, padre_salida,
          ocupadas, servicios)
    }
    else {
      // Reflection with default parameter values
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      var localConstructor: Constructor<SplitterDentroDto>? = constructorRef
      if (localConstructor == null) {
        // Looks up the constructor that takes the nine property values plus an int mask and a
        // marker parameter, the form Kotlin uses to apply default values.
        localConstructor = SplitterDentroDto::class.java.getDeclaredConstructor(
            Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
            Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
            Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
      }
      // Set bits in mask0 tell the constructor which arguments to replace with defaults. In the
      // id-and-nombre example the other seven become null, the same as passing explicit nulls.
      return localConstructor.newInstance(id, nombre, salidas, nivel, desbalance, padre,
          padre_salida, ocupadas, servicios, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SplitterDentroDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether a null property is emitted depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("salidas")
    nullableIntAdapter.toJson(writer, value_.salidas)
    writer.name("nivel")
    nullableIntAdapter.toJson(writer, value_.nivel)
    writer.name("desbalance")
    nullableStringAdapter.toJson(writer, value_.desbalance)
    writer.name("padre")
    nullableIntAdapter.toJson(writer, value_.padre)
    writer.name("padre_salida")
    nullableIntAdapter.toJson(writer, value_.padre_salida)
    writer.name("ocupadas")
    nullableListOfIntAdapter.toJson(writer, value_.ocupadas)
    writer.name("servicios")
    nullableIntAdapter.toJson(writer, value_.servicios)
    writer.endObject()
  }
}
