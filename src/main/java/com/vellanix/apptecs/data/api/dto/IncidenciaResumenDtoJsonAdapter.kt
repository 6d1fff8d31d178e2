/*
 * Converts between JSON objects and IncidenciaResumenDto values with Moshi, mapping twelve
 * snake_case keys to constructor arguments. fromJson reads the keys in any order into locals and
 * records in a bit mask which of the defaulted fields appeared. It then builds the object through
 * the plain constructor when every defaulted field was present, or else through a reflected
 * defaults constructor that receives the mask. toJson writes all twelve keys back in a fixed
 * order. The delegate adapters come from the Moshi instance passed in at construction, and each is
 * shared by every field of its type.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciaResumenDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<IncidenciaResumenDto>() {
  /**
   * A key's position in this list is the number selectName returns, so the order must match the
   * when branches in fromJson; for example, reading "rol" yields 10.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "titulo", "severidad",
      "estado", "abierta", "fecha_inicio", "fecha_fin", "minutos_abierta", "descripcion",
      "auto_detectado", "rol", "num_comentarios")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "titulo")

  /**
   * Built from the same String type as stringAdapter; the only difference in use is that fromJson
   * does not reject a null read through this one.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "estado")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "abierta")

  /**
   * The defaults constructor is looked up by reflection the first time an incomplete object is
   * read, then reused; the field is volatile so a value stored by one thread is visible to the
   * others.
   */
  @Volatile
  private var constructorRef: Constructor<IncidenciaResumenDto>? = null

  /**
   * The capacity 42 is the exact length of "GeneratedJsonAdapter(IncidenciaResumenDto)": 21 + 20 +
   * 1.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("IncidenciaResumenDto").append(')') }

  override fun fromJson(reader: JsonReader): IncidenciaResumenDto {
    var id: Int? = null
    var titulo: String? = null
    // These starting values for defaulted fields only fill the argument slots; when a key is
    // absent its mask bit stays set and the constructor substitutes its own default instead.
    var severidad: Int? = 0
    var estado: String? = null
    var abierta: Boolean? = false
    var fecha_inicio: String? = null
    var fecha_fin: String? = null
    var minutos_abierta: Int? = 0
    var descripcion: String? = null
    var auto_detectado: Boolean? = false
    var rol: String? = null
    var num_comentarios: Int? = 0
    // All 32 bits start set, and each defaulted field that is present clears the bit at its index
    // in options. Bits 0 and 1, for id and titulo, are never cleared because those fields have no
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = intAdapter.fromJson(reader)
            // An explicit JSON null for a required non-null field fails here, while a missing key
            // fails later with missingProperty.
            if (id == null) {
                throw Util.unexpectedNull("id", "id", reader)
            }
        }
        1 -> {
            titulo = stringAdapter.fromJson(reader)
            if (titulo == null) {
                throw Util.unexpectedNull("titulo", "titulo", reader)
            }
        }
        2 -> {
            severidad = intAdapter.fromJson(reader)
            if (severidad == null) {
              throw Util.unexpectedNull("severidad", "severidad", reader)
            }
            mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
            // Nullable fields accept a JSON null and still clear their bit, because a null was
            // supplied rather than left to the default.
            estado = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
            abierta = booleanAdapter.fromJson(reader)
            if (abierta == null) {
              throw Util.unexpectedNull("abierta", "abierta", reader)
            }
            mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
            fecha_inicio = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
            fecha_fin = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
            minutos_abierta = intAdapter.fromJson(reader)
            if (minutos_abierta == null) {
              throw Util.unexpectedNull("minutos_abierta", "minutos_abierta", reader)
            }
            mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
            descripcion = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
            auto_detectado = booleanAdapter.fromJson(reader)
            if (auto_detectado == null) {
              throw Util.unexpectedNull("auto_detectado", "auto_detectado", reader)
            }
            mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
            rol = stringAdapter.fromJson(reader)
            if (rol == null) {
                throw Util.unexpectedNull("rol", "rol", reader)
            }
            mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
            num_comentarios = intAdapter.fromJson(reader)
            if (num_comentarios == null) {
              throw Util.unexpectedNull("num_comentarios", "num_comentarios", reader)
            }
            mask0 = mask0 and (1 shl 11).inv()
        }
        -1 -> {
          // Both the name and the value of an unknown key are consumed so the reader stays
          // positioned at the next key; for a repeated known key, the later value overwrites the
          // earlier one.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff003 means bits 2 to 11 are all clear, so every defaulted field was present and
    // null-checked, and the casts below hold. Example: if "estado" is absent, bit 3 stays set,
    // mask0 is 0xfffff00b, and the reflective path runs.
    if (mask0 == 0xfffff003.toInt()) {
      return IncidenciaResumenDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        titulo = titulo ?: throw Util.missingProperty("titulo", "titulo", reader),
        severidad = severidad as Int,
        estado = estado,
        abierta = abierta as Boolean,
        fecha_inicio = fecha_inicio,
        fecha_fin = fecha_fin,
        minutos_abierta = minutos_abierta as Int,
        descripcion = descripcion,
        auto_detectado = auto_detectado as Boolean,
        rol = rol as String,
        num_comentarios = num_comentarios as Int,
      )
    } else {
      // The parameter types are the twelve fields in declaration order, then an int mask and the
      // marker type; the constructor uses its default for each argument whose mask bit is set.
      @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
      val localConstructorRef = this.constructorRef ?:
          IncidenciaResumenDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter; id and titulo are still checked for absence
      // before the call.
      return localConstructorRef.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          titulo ?: throw Util.missingProperty("titulo", "titulo", reader),
          severidad,
          estado,
          abierta,
          fecha_inicio,
          fecha_fin,
          minutos_abierta,
          descripcion,
          auto_detectado,
          rol,
          num_comentarios,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: IncidenciaResumenDto?) {
    // A null input throws instead of writing JSON null; wrapping the adapter with nullSafe handles
    // that case.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("titulo")
    stringAdapter.toJson(writer, value_.titulo)
    writer.name("severidad")
    intAdapter.toJson(writer, value_.severidad)
    // Nullable fields always get their name written; how a null value is then emitted depends on
    // the writer's null settings.
    writer.name("estado")
    nullableStringAdapter.toJson(writer, value_.estado)
    writer.name("abierta")
    booleanAdapter.toJson(writer, value_.abierta)
    writer.name("fecha_inicio")
    nullableStringAdapter.toJson(writer, value_.fecha_inicio)
    writer.name("fecha_fin")
    nullableStringAdapter.toJson(writer, value_.fecha_fin)
    writer.name("minutos_abierta")
    intAdapter.toJson(writer, value_.minutos_abierta)
    writer.name("descripcion")
    nullableStringAdapter.toJson(writer, value_.descripcion)
    writer.name("auto_detectado")
    booleanAdapter.toJson(writer, value_.auto_detectado)
    writer.name("rol")
    stringAdapter.toJson(writer, value_.rol)
    writer.name("num_comentarios")
    intAdapter.toJson(writer, value_.num_comentarios)
    writer.endObject()
  }
}
