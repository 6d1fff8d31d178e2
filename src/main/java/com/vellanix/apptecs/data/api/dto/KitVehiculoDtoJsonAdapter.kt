/*
 * Converts KitVehiculoDto to and from a JSON object with the keys nombre, placas, kits and otras.
 * The two lists go through adapters built for List of KitDto and List of KitPiezaDto. fromJson
 * clears one mask bit per key it reads. When all four bits are cleared it calls the constructor
 * directly; otherwise it calls a cached reflective constructor that substitutes the declared
 * defaults for the absent keys. toJson always writes all four keys in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitVehiculoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KitVehiculoDto>() {
  /**
   * The cases 0 to 3 in fromJson follow the position of each name in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nombre", "placas", "kits",
      "otras")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  private val listOfKitDtoAdapter: JsonAdapter<List<KitDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KitDto::class.java), emptySet(),
      "kits")

  private val listOfKitPiezaDtoAdapter: JsonAdapter<List<KitPiezaDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KitPiezaDto::class.java),
      emptySet(), "otras")

  /**
   * Looked up once and then reused; volatile so other threads see the stored constructor.
   */
  @Volatile
  private var constructorRef: Constructor<KitVehiculoDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("KitVehiculoDto").append(')')
  }

  override fun fromJson(reader: JsonReader): KitVehiculoDto {
    var nombre: String? = null
    var placas: String? = null
    var kits: List<KitDto>? = null
    var otras: List<KitPiezaDto>? = null
    // Example: {"nombre":"X"} clears only bit 0, which leaves 0xfffffffe, so placas stays null and
    // kits and otras become the default empty lists.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          placas = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          // A JSON null for kits throws; an absent key instead leaves bit 2 set, so the empty-list
          // default applies.
          kits = listOfKitDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("kits", "kits", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          otras = listOfKitPiezaDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("otras", "otras", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 were all cleared. The casts hold because bits 2 and 3 are
    // cleared only after a non-null list was stored.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      KitVehiculoDto(
        nombre = nombre,
        placas = placas,
        kits = kits as List<KitDto>,
        otras = otras as List<KitPiezaDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<KitVehiculoDto> = this.constructorRef ?:
          KitVehiculoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          List::class.java, List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // kits or otras may still be null here, but their mask bits are then set, so the constructor
      // ignores them and uses the defaults.
      localConstructor.newInstance(
        nombre,
        placas,
        kits,
        otras,
        mask0,
        null
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null; each list is written through its element
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: KitVehiculoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("placas")
    nullableStringAdapter.toJson(writer, value_.placas)
    writer.name("kits")
    listOfKitDtoAdapter.toJson(writer, value_.kits)
    writer.name("otras")
    listOfKitPiezaDtoAdapter.toJson(writer, value_.otras)
    writer.endObject()
  }
}
