/*
 * Converts OtdrGloboDto to and from a JSON object with a titulo string and a lineas array of
 * strings. fromJson records in a bit mask which of the two keys appeared. It builds the object
 * directly when both did, and otherwise through the cached defaults constructor. toJson always
 * writes both keys, titulo first.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OtdrGloboDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OtdrGloboDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("titulo", "lineas")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "titulo")

    /**
     * Reads and writes lineas as a JSON array of strings, and a JSON null gives a null list, not
     * an empty one.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "lineas")

    @Volatile
    private var constructorRef: Constructor<OtdrGloboDto>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("OtdrGloboDto").append(')')
    }

    override fun fromJson(reader: JsonReader): OtdrGloboDto = reader.run {
        var titulo: String? = null
        var lineas: List<String>? = null
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    titulo = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    lineas = nullableListOfStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // Matches only when bits 0 and 1 are both cleared. With only titulo present the mask is
        // 0xFFFFFFFE, and the defaults constructor sets lineas to null.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return@run OtdrGloboDto(
                titulo = titulo,
                lineas = lineas
            )
        }
        // The list parameter is looked up as java.util.List, which MutableList::class.java gives,
        // because the generic type is erased.
        val localConstructor: Constructor<OtdrGloboDto> = this@OtdrGloboDtoJsonAdapter.constructorRef ?:
            OtdrGloboDto::class.java.getDeclaredConstructor(String::class.java, MutableList::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@OtdrGloboDtoJsonAdapter.constructorRef = it }
        localConstructor.newInstance(
            titulo,
            lineas,
            mask0,
            null
        )
    }

    /**
     * Rejects a null value with NullPointerException instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: OtdrGloboDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("titulo")
        nullableStringAdapter.toJson(writer, value_.titulo)
        writer.name("lineas")
        nullableListOfStringAdapter.toJson(writer, value_.lineas)
        writer.endObject()
    }
}
