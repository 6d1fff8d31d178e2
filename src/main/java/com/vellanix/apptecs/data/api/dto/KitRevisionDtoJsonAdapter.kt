/*
 * Converts KitRevisionDto to and from a JSON object with the keys ultima, piezas_vencidas and
 * vencida, passing each value to a Moshi adapter created once in the constructor. fromJson records
 * which keys appeared in a bit mask. If every key appeared, it calls the constructor directly;
 * otherwise it uses a cached reflective constructor that lets Kotlin fill the absent parameters
 * with their defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitRevisionDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KitRevisionDto>() {
  /**
   * selectName returns a key's position in this list, so the cases 0, 1 and 2 in fromJson depend
   * on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ultima",
      "piezas_vencidas", "vencida")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ultima")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "piezas_vencidas")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "vencida")

  /**
   * Cached defaults constructor. It is volatile so that a lookup made on one thread is seen by the
   * others; concurrent first calls may each look it up, with equivalent results.
   */
  @Volatile
  private var constructorRef: Constructor<KitRevisionDto>? = null

  /**
   * A capacity of 36 is exactly the length of the text appended below.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("KitRevisionDto").append(')')
  }

  override fun fromJson(reader: JsonReader): KitRevisionDto {
    var ultima: String? = null
    var piezasVencidas: Int = 0
    var vencida: Boolean = false
    // All bits start set, and each key read clears its own bit, so a set bit means that value was
    // absent and takes its default. An explicit null for ultima still clears bit 0, which keeps
    // null rather than the default.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ultima = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // A JSON null for this non-null Int is rejected instead of being left at 0; vencida
          // below behaves the same way.
          piezasVencidas = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("piezas_vencidas", "piezas_vencidas", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          vencida = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("vencida", "vencida", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
      }
    }
    reader.endObject()
    // Only the three low bits are ever cleared, so 0xfffffff8 means all keys were read; if only
    // vencida is missing, the mask is 0xfffffffc.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      KitRevisionDto(
        ultima = ultima,
        piezas_vencidas = piezasVencidas,
        vencida = vencida
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<KitRevisionDto> = this.constructorRef ?:
          KitRevisionDto::class.java.getDeclaredConstructor(String::class.java, Int::class.java,
          Boolean::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // The mask tells the constructor which arguments to replace with defaults, and the values
      // passed for those bits are ignored; the marker argument is null.
      localConstructor.newInstance(
        ultima,
        piezasVencidas,
        vencida,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: KitRevisionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ultima")
    nullableStringAdapter.toJson(writer, value_.ultima)
    writer.name("piezas_vencidas")
    intAdapter.toJson(writer, value_.piezas_vencidas)
    writer.name("vencida")
    booleanAdapter.toJson(writer, value_.vencida)
    writer.endObject()
  }
}
