/*
 * Reads and writes NotaOficinaDto as a JSON object with the nullable string keys texto and hora.
 * Keys it does not know are skipped. A bitmask tracks which known keys were present. The DTO is
 * built directly when both keys were seen. Otherwise a reflected default-argument constructor is
 * used, which is looked up once and kept in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NotaOficinaDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotaOficinaDto>() {
  /**
   * Positions map to branches: 0 is texto and 1 is hora.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("texto", "hora")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "texto")

  @Volatile
  private var constructorRef: Constructor<NotaOficinaDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(NotaOficinaDto)"

  override fun fromJson(reader: JsonReader): NotaOficinaDto {
    var texto: String? = null
    var hora: String? = null
    // Bit 0 stands for texto and bit 1 for hora. A bit is cleared when its key is read, even if
    // the value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          texto = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hora = nullableStringAdapter.fromJson(reader)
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
    // Example: JSON holding only hora gives -1 and 0xfffffffd = 0xfffffffd, which is not
    // 0xfffffffc, so texto is left to its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return NotaOficinaDto(
        texto = texto,
        hora = hora
      )
    }
    // Volatile makes a stored constructor visible to other threads, so reflection runs only until
    // one call has cached it.
    @Suppress("UNCHECKED_CAST")
    val localConstructtor = this.constructorRef ?:
        NotaOficinaDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Arguments follow the DTO's parameter order, then the mask, then null for the marker
    // parameter.
    return localConstructtor.newInstance(
          texto,
          hora,
          mask0,
          null 
          )
  }

  /**
   * A null value is rejected here rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: NotaOficinaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("texto")
    nullableStringAdapter.toJson(writer, value_.texto)
    writer.name("hora")
    nullableStringAdapter.toJson(writer, value_.hora)
    writer.endObject()
  }
}
