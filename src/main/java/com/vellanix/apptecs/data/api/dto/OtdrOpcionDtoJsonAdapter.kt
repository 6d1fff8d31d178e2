/*
 * Converts OtdrOpcionDto to and from a JSON object whose only known key is texto. fromJson skips
 * every other key and notes in a one-bit mask whether texto appeared. It builds the object
 * directly if texto did, and otherwise through the cached defaults constructor. toJson always
 * passes texto to the writer, null included.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OtdrOpcionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OtdrOpcionDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("texto")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "texto")

    @Volatile
    private var constructorRef: Constructor<OtdrOpcionDto>? = null

    /**
     * Capacity 35 is the exact length of the text built: 21 characters of prefix, 13 for the class
     * name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OtdrOpcionDto").append(')')
    }

    override fun fromJson(reader: JsonReader): OtdrOpcionDto = reader.run {
        var texto: String? = null
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    texto = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // Bit 0 is cleared whenever texto was present, even as a JSON null. An input of {} leaves
        // the mask at -1 and takes the reflective path, which yields texto = null.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            return@run OtdrOpcionDto(
                texto = texto
            )
        }
        val localConstructor: Constructor<OtdrOpcionDto> = this@OtdrOpcionDtoJsonAdapter.constructorRef ?:
            OtdrOpcionDto::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@OtdrOpcionDtoJsonAdapter.constructorRef = it }
        // The mask tells the constructor which parameters take their defaults, and the trailing
        // null fills the marker parameter.
        localConstructor.newInstance(
            texto,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OtdrOpcionDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value_.texto)
        writer.endObject()
    }
}
