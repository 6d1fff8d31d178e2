/*
 * Reads and writes ApelacionBonoDto as JSON with Moshi. fromJson matches each key by its position
 * in options and parses it with the adapter for that field's type. For each field that has a
 * default, it also clears one bit in mask0, and it skips unknown keys. When every defaulted field
 * was present, it calls the constructor directly. Otherwise it passes mask0 to the defaults
 * constructor, found by reflection once and then cached, so absent fields take their Kotlin
 * defaults. toJson writes all eight fields in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApelacionBonoDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApelacionBonoDto>() {
  /**
   * The key order here fixes the index selectName returns and so which when branch handles that
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "estado", "motivo",
      "explicacion", "fotos", "respuesta", "resuelto_at", "creado_en")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "estado")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "motivo")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fotos")

  /**
   * Cached after the first reflective lookup; two threads racing here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ApelacionBonoDto>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ApelacionBonoDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ApelacionBonoDto {
    var id: Int? = null
    var estado: String? = null
    var motivo: String? = null
    var explicacion: String? = null
    var fotos: List<String>? = null
    var respuesta: String? = null
    var resuelto_at: String? = null
    var creado_en: String? = null
    // Starts with all bits set. Bit n stands for constructor parameter n, and a cleared bit means
    // the value came from JSON. Example: reading estado clears bit 1, turning -1 into 0xfffffffd.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id has no default, so it clears no bit. A JSON null throws here, and a missing id throws
        // later when the object is built.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
            estado = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("estado", "estado", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            // Nullable fields accept JSON null and still clear their bit, so an explicit null is
            // passed as read.
            motivo = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            explicacion = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            fotos = listOfStringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("fotos", "fotos", reader)
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            respuesta = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
            resuelto_at = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
            creado_en = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is equal only when bits 1 through 7 are all cleared, meaning every defaulted field
    // appeared; bit 0 (id) and the high bits stay set.
    if (mask0 == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApelacionBonoDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          estado = estado!!,
          motivo = motivo,
          explicacion = explicacion,
          fotos = fotos!!,
          respuesta = respuesta,
          resuelto_at = resuelto_at,
          creado_en = creado_en
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?:
        ApelacionBonoDto::class.java.getDeclaredConstructor(
        Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
        List::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // Absent fields arrive as null here. The constructor replaces each one whose bit in mask0 is
    // still set with its default; for example, a missing estado becomes pendiente and a missing
    // fotos becomes an empty list.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        estado,
        motivo,
        explicacion,
        fotos,
        respuesta,
        resuelto_at,
        creado_en,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Writes every field, nullable ones included, using the same adapters and order as fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: ApelacionBonoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("estado")
    stringAdapter.toJson(writer, value_.estado)
    writer.name("motivo")
    nullableStringAdapter.toJson(writer, value_.motivo)
    writer.name("explicacion")
    nullableStringAdapter.toJson(writer, value_.explicacion)
    writer.name("fotos")
    listOfStringAdapter.toJson(writer, value_.fotos)
    writer.name("respuesta")
    nullableStringAdapter.toJson(writer, value_.respuesta)
    writer.name("resuelto_at")
    nullableStringAdapter.toJson(writer, value_.resuelto_at)
    writer.name("creado_en")
    nullableStringAdapter.toJson(writer, value_.creado_en)
    writer.endObject()
  }
}
