/*
 * Maps OtdrEventoDto to and from a JSON object with nine optional keys: strings, an integer caja,
 * and doubles for the position and loss values. fromJson sends each known key to the adapter for
 * its type and clears one mask bit per key seen. If all nine keys arrived, the DTO is built with a
 * plain constructor call. Otherwise the mask goes to a reflected default-argument constructor,
 * which is cached in constructorRef. toJson writes the same nine names in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OtdrEventoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OtdrEventoDto>() {
  /**
   * The index of each name is its bit in mask0: nombre is bit 0 and que is bit 8, so adding or
   * reordering names must change both the branches and the masks.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nombre", "caja", "lat", "lon",
      "m", "m_fibra", "perdida_db", "tipo", "que")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nombre")

  /**
   * The boxed Integer type is used so the adapter can return null for a JSON null instead of
   * failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "caja")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "lat")

  /**
   * Holds the reflected constructor after the first partial object. Volatile lets every thread see
   * it once it is set.
   */
  @Volatile
  private var constructorRef: Constructor<OtdrEventoDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(OtdrEventoDto)"

  override fun fromJson(reader: JsonReader): OtdrEventoDto {
    var nombre: String? = null
    var caja: Int? = null
    var lat: Double? = null
    var lon: Double? = null
    var m: Double? = null
    var m_fibra: Double? = null
    var perdida_db: Double? = null
    var tipo: String? = null
    var que: String? = null
    // Nine low bits are used, one per field. Each starts set, meaning the field is missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          nombre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          caja = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          m = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          m_fibra = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          perdida_db = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          que = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffe00 has bits 0 to 8 cleared, so every key was present. Example: JSON with only lat
    // and lon clears bits 2 and 3, leaving 0xfffffff3. That fails this check, and the other seven
    // fields take their defaults.
    if (mask0 == 0xfffffe00.toInt()) {
      return OtdrEventoDto(
        nombre = nombre,
        caja = caja,
        lat = lat,
        lon = lon,
        m = m,
        m_fibra = m_fibra,
        perdida_db = perdida_db,
        tipo = tipo,
        que = que
      )
    }
    // The parameter types must match the DTO's declared constructor exactly. Nullable Int and
    // Double parameters are boxed, and the mask is a primitive int.
    @Suppress("UNCHECKED_CAST")
    val localConstructtor = this.constructorRef ?:
        OtdrEventoDto::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
        Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The nine values go in declaration order, followed by the mask and null for the marker.
    return localConstructtor.newInstance(
          nombre,
          caja,
          lat,
          lon,
          m,
          m_fibra,
          perdida_db,
          tipo,
          que,
          mask0,
          null 
          )
  }

  /**
   * Throws on a null DTO. Each field is delegated to its typed adapter, and the writer's
   * serializeNulls setting decides whether null fields show up.
   */
  override fun toJson(writer: JsonWriter, value_: OtdrEventoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("caja")
    nullableIntAdapter.toJson(writer, value_.caja)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("m")
    nullableDoubleAdapter.toJson(writer, value_.m)
    writer.name("m_fibra")
    nullableDoubleAdapter.toJson(writer, value_.m_fibra)
    writer.name("perdida_db")
    nullableDoubleAdapter.toJson(writer, value_.perdida_db)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("que")
    nullableStringAdapter.toJson(writer, value_.que)
    writer.endObject()
  }
}
