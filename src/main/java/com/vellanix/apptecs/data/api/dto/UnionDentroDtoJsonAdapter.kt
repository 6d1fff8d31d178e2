/*
 * Reads and writes a UnionDentroDto as a JSON object with the keys "cable", "hilo" and "a", and
 * passes each value to an adapter taken from the Moshi instance given to the constructor. fromJson
 * records in a bit mask which keys it saw. If every key was seen, it builds the object through the
 * normal constructor. Otherwise it uses a cached reflective constructor that applies the class
 * defaults. toJson names each key and hands its value, null or not, to the matching adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UnionDentroDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UnionDentroDto>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is "cable", 1 is "hilo" and
     * 2 is "a".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cable", "hilo", "a")

    /**
     * Both cable and hilo use this adapter, and the boxed Int type lets a JSON null come back as
     * null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "cable")

    private val nullableUnionDestinoDtoAdapter: JsonAdapter<UnionDestinoDto?> =
        moshi.adapter(UnionDestinoDto::class.java, emptySet(), "a")

    /**
     * It is looked up on first need and kept for later calls; Volatile makes a constructor cached
     * by one thread visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<UnionDentroDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UnionDentroDto)"

    override fun fromJson(reader: JsonReader): UnionDentroDto {
        var cable: Int? = null
        var hilo: Int? = null
        var destino: UnionDestinoDto? = null
        // The mask starts with all bits set, and each key read clears its own bit (bit 0 cable, 1
        // hilo, 2 a), even when its value is null.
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
                    cable = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    hilo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    destino = nullableUnionDestinoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // With all three keys present the mask is 0xfffffff8. For example, {"cable":3} leaves the
        // mask at -2, so the reflective path runs instead.
        if (mask0 == 0xfffffff8.toInt()) {
            return UnionDentroDto(cable, hilo, destino)
        } else {
            // This constructor takes the three values, the int mask and a marker, and the bits
            // still set in the mask choose the Kotlin default for each missing property.
            val localConstructor: Constructor<UnionDentroDto> = this.constructorRef ?:
                UnionDentroDto::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaObjectType, UnionDestinoDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(cable, hilo, destino, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: UnionDentroDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cable")
        nullableIntAdapter.toJson(writer, value_.cable)
        writer.name("hilo")
        nullableIntAdapter.toJson(writer, value_.hilo)
        writer.name("a")
        nullableUnionDestinoDtoAdapter.toJson(writer, value_.a)
        writer.endObject()
    }
}
