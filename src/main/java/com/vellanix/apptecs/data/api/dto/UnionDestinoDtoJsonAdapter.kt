/*
 * Converts UnionDestinoDto to and from a JSON object keyed "tipo", "id", "salida" and "hilo",
 * using a String adapter for the first key and one shared Int adapter for the other three. While
 * reading, unknown keys are skipped and each known key clears one bit of a mask. When every key is
 * present, the values go straight to the constructor. Otherwise a reflective constructor, looked
 * up once and kept in constructorRef, receives the mask so that absent properties take their
 * defaults. Writing emits the keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UnionDestinoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UnionDestinoDto>() {
    /**
     * Positions 0 to 3 are the indices that selectName returns, and the when branches in fromJson
     * rely on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tipo", "id", "salida", "hilo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tipo")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<UnionDestinoDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UnionDestinoDto)"

    override fun fromJson(reader: JsonReader): UnionDestinoDto {
        var tipo: String? = null
        var id: Int? = null
        var salida: Int? = null
        var hilo: Int? = null
        // Bits 0 to 3 track tipo, id, salida and hilo, and a key counts as present even when its
        // JSON value is null.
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
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    salida = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    hilo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // With all four bits cleared the mask equals 0xfffffff0. If only "tipo" and "id" arrive,
        // bits 2 and 3 stay set (the mask is -4), so the reflective path applies the defaults for
        // salida and hilo.
        if (mask0 == 0xfffffff0.toInt()) {
            return UnionDestinoDto(tipo, id, salida, hilo)
        } else {
            val localConstructor: Constructor<UnionDestinoDto> = this.constructorRef ?:
                UnionDestinoDto::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter, and the mask's remaining set bits tell
            // the constructor which arguments to replace with defaults.
            return localConstructor.newInstance(tipo, id, salida, hilo, mask0, null)
        }
    }

    /**
     * Each property is passed to its adapter as it is, so a null field reaches the nullable
     * adapter as null.
     */
    override fun toJson(writer: JsonWriter, value_: UnionDestinoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("salida")
        nullableIntAdapter.toJson(writer, value_.salida)
        writer.name("hilo")
        nullableIntAdapter.toJson(writer, value_.hilo)
        writer.endObject()
    }
}
