/*
 * Reads and writes the AplicarClipBody request body as JSON with keys id_clip, id_servicio and
 * origen. The two ids are required and go through a non-null Int adapter, while origen is
 * optional. fromJson records in a bit mask whether origen appeared and uses that to choose between
 * the plain constructor and Kotlin's default-arguments constructor. The reflective constructor is
 * looked up once and kept in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AplicarClipBodyJsonAdapter(moshi: Moshi) : JsonAdapter<AplicarClipBody>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id_clip", "id_servicio",
      "origen")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id_clip")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "origen")

  @Volatile
  private var constructorRef: Constructor<AplicarClipBody>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AplicarClipBody").append(')')
  }

  override fun fromJson(reader: JsonReader): AplicarClipBody {
    var id_clip: Int? = null
    var id_servicio: Int? = null
    var origen: String? = null
    // Only bit 4 (origen) is ever cleared here. The ids have no default, so their presence is
    // checked when the object is built instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
            id_clip = intAdapter.fromJson(reader)
            if (id_clip == null) {
                // A literal null for an id fails here, while a missing id fails later through
                // missingProperty.
                throw Util.unexpectedNull("id_clip", "id_clip", reader)
            }
        }
        1 -> {
            id_servicio = intAdapter.fromJson(reader)
            if (id_servicio == null) {
                throw Util.unexpectedNull("id_servicio", "id_servicio", reader)
            }
        }
        2 -> {
            origen = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
      }
    }
    reader.endObject()
    // Example: {"id_clip":5,"id_servicio":9,"origen":"x"} clears bit 4, giving 0xfffffffb and the
    // plain constructor. Without origen the mask stays -1, and the default path supplies origen.
    if (mask0 == 0xfffffffb.toInt()) {
      // Every defaulted parameter was read, so the primary constructor can be used.
      return AplicarClipBody(
          id_clip = id_clip ?: throw Util.missingProperty("id_clip", "id_clip", reader),
          id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio",
              reader),
          origen = origen
      )
    } else {
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // Both ids map to primitive int, so each must be present and unwrapped before newInstance;
        // the elvis checks below throw otherwise.
        localConstructorRef = AplicarClipBody::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      return localConstructorRef.newInstance(
          /* id_clip = */ id_clip ?: throw Util.missingProperty("id_clip", "id_clip", reader),
          /* id_servicio = */ id_servicio ?: throw Util.missingProperty("id_servicio",
              "id_servicio", reader),
          /* origen = */ origen,
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AplicarClipBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_clip")
    intAdapter.toJson(writer, value_.id_clip)
    writer.name("id_servicio")
    intAdapter.toJson(writer, value_.id_servicio)
    // A null origen is handed to the nullable adapter rather than skipped here.
    writer.name("origen")
    nullableStringAdapter.toJson(writer, value_.origen)
    writer.endObject()
  }
}
