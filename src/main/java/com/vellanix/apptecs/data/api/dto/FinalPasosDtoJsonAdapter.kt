/*
 * Converts FinalPasosDto to and from a JSON object with keys listo and texto. fromJson clears bit
 * 0 or bit 1 of a mask for each key it sees and skips any other key. It then builds the object
 * directly when both keys appeared, or through the cached default-argument constructor otherwise.
 * toJson writes both properties in order and throws on a null value.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FinalPasosDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FinalPasosDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("listo", "texto")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "listo")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "texto")

    /**
     * Resolved on the first read that lacks a key and reused for later reads.
     */
    @Volatile private var constructorRef: Constructor<FinalPasosDto>? = null

    override fun fromJson(reader: JsonReader): FinalPasosDto? {
        reader.beginObject()
        var listo: Boolean? = null
        var texto: String? = null
        // Example: {"listo":true} clears only bit 0 and leaves -2, so texto is filled by its null
        // default.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { listo = nullableBooleanAdapter.fromJson(reader); mask = mask and -2 }
                1 -> { texto = nullableStringAdapter.fromJson(reader); mask = mask and -3 }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were read; a key given as JSON
        // null counts as read.
        return if (mask == -4) {
            FinalPasosDto(listo, texto)
        } else {
            val constructor = constructorRef ?: FinalPasosDto::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            constructor.newInstance(listo, texto, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: FinalPasosDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("listo")
        nullableBooleanAdapter.toJson(writer, value.listo)
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value.texto)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FinalPasosDto)"
}
