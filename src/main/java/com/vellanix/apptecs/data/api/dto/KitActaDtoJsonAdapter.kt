/*
 * Converts KitActaDto to and from a JSON object whose keys match its property names. fromJson
 * accepts keys in any order, skips unknown keys, and rejects a JSON null for any field; the seven
 * fields without defaults must be present. A bit mask records which of the two defaulted fields
 * were seen. When either is missing, the object is built through Kotlin's default-arguments
 * constructor, which is looked up by reflection once and then cached. toJson writes all nine keys
 * in declaration order and refuses a null value.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitActaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<KitActaDto>() {
  /**
   * selectName returns a key's position in this list, so the branches 0 to 8 in fromJson depend on
   * this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "tipo", "tipo_txt", "estado",
      "estado_txt", "fecha", "resumen", "total_cargo", "tiene_pdf")

  /**
   * Each adapter is fetched once per adapter instance, and the single string adapter serves all
   * six string fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tipo")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "total_cargo")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "tiene_pdf")

  /**
   * Volatile so that a constructor cached by one thread is visible to others; if two threads race,
   * the lookup simply runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<KitActaDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("KitActaDto").append(')')
  }

  override fun fromJson(reader: JsonReader): KitActaDto {
    var id: Int? = null
    var tipo: String? = null
    var tipoTxt: String? = null
    var estado: String? = null
    var estadoTxt: String? = null
    var fecha: String? = null
    var resumen: String? = null
    // These start at the class defaults so they are never null in the reflective call, where
    // primitive parameters can't take null.
    var totalCargo: Double? = 0.0
    var tienePdf: Boolean? = false
    // Bits 7 and 8 are cleared when total_cargo / tiene_pdf are present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here via unexpectedNull, while an absent key is caught only after the
        // loop by missingProperty.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> tipo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipo", "tipo", reader)
        2 -> tipoTxt = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tipo_txt", "tipo_txt", reader)
        3 -> estado = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("estado", "estado", reader)
        4 -> estadoTxt = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("estado_txt", "estado_txt", reader)
        5 -> fecha = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("fecha", "fecha", reader)
        6 -> resumen = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("resumen", "resumen", reader)
        7 -> {
          totalCargo = doubleAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("total_cargo", "total_cargo", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          tienePdf = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("tiene_pdf", "tiene_pdf", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested arrays or objects, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys present, mask0 is -385, which equals the inverse of 128 or 256, so the casts
    // below cannot fail and no reflection is needed.
    if (mask0 == ((1 shl 7) or (1 shl 8)).inv()) {
      // All defaulted parameters were present.
      return KitActaDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        tipo = tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
        tipo_txt = tipoTxt ?: throw Util.missingProperty("tipo_txt", "tipo_txt", reader),
        estado = estado ?: throw Util.missingProperty("estado", "estado", reader),
        estado_txt = estadoTxt ?: throw Util.missingProperty("estado_txt", "estado_txt", reader),
        fecha = fecha ?: throw Util.missingProperty("fecha", "fecha", reader),
        resumen = resumen ?: throw Util.missingProperty("resumen", "resumen", reader),
        total_cargo = totalCargo as Double,
        tiene_pdf = tienePdf as Boolean,
      )
    } else {
      // Some defaults are needed, so go through the synthetic default-arguments constructor.
      val localConstructor: Constructor<KitActaDto> = this.constructorRef
          ?: KitActaDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, Double::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the nine values, then the mask, where a set bit tells the constructor to
      // use the default, then a null marker. For example, a missing tiene_pdf leaves mask0 at
      // -129, so total_cargo comes from JSON and tiene_pdf becomes false.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
        tipoTxt ?: throw Util.missingProperty("tipo_txt", "tipo_txt", reader),
        estado ?: throw Util.missingProperty("estado", "estado", reader),
        estadoTxt ?: throw Util.missingProperty("estado_txt", "estado_txt", reader),
        fecha ?: throw Util.missingProperty("fecha", "fecha", reader),
        resumen ?: throw Util.missingProperty("resumen", "resumen", reader),
        totalCargo,
        tienePdf,
        mask0,
        null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: KitActaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Defaulted fields are always written out, so a record read without them is written back with
    // explicit 0.0 and false.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("tipo")
    stringAdapter.toJson(writer, value_.tipo)
    writer.name("tipo_txt")
    stringAdapter.toJson(writer, value_.tipo_txt)
    writer.name("estado")
    stringAdapter.toJson(writer, value_.estado)
    writer.name("estado_txt")
    stringAdapter.toJson(writer, value_.estado_txt)
    writer.name("fecha")
    stringAdapter.toJson(writer, value_.fecha)
    writer.name("resumen")
    stringAdapter.toJson(writer, value_.resumen)
    writer.name("total_cargo")
    doubleAdapter.toJson(writer, value_.total_cargo)
    writer.name("tiene_pdf")
    booleanAdapter.toJson(writer, value_.tiene_pdf)
    writer.endObject()
  }
}
