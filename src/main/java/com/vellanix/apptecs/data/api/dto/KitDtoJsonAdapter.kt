/*
 * Converts KitDto to and from JSON with Moshi, matching the four keys by their position in a name
 * table. fromJson requires kit and nombre and rejects null for any key. It clears a mask bit when
 * faltan or items is read. With both present it calls the constructor directly; otherwise the
 * cached Kotlin defaults constructor fills in the absent ones. toJson writes all four keys in
 * table order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KitDto>() {
    /**
     * Indices 0 to 3 drive the when in fromJson; indices 2 and 3 also give the mask bits 0x04 and
     * 0x08.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("kit", "nombre", "faltan",
        "items")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "kit")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "faltan")

    /**
     * Built from a parameterized List type, so each element goes through Moshi's adapter for
     * KitItemDto.
     */
    private val listOfKitItemDtoAdapter: JsonAdapter<List<KitItemDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitItemDto::class.java),
        emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<KitDto>? = null

    /**
     * 28 is the exact length of GeneratedJsonAdapter(KitDto).
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("KitDto").append(')')
    }

    override fun fromJson(reader: JsonReader): KitDto {
        var kit: String? = null
        var nombre: String? = null
        var faltan: Int? = 0
        // Stays null when items is absent; the defaults constructor then substitutes the empty
        // list because bit 0x08 is still set.
        var items: List<KitItemDto>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Keys not in the table are consumed together with their values and ignored.
                    reader.skipValue()
                }
                0 -> {
                    kit = stringAdapter.fromJson(reader)
                    if (kit == null) {
                        throw Util.unexpectedNull("kit", "kit", reader)
                    }
                }
                1 -> {
                    nombre = stringAdapter.fromJson(reader)
                    if (nombre == null) {
                        throw Util.unexpectedNull("nombre", "nombre", reader)
                    }
                }
                2 -> {
                    faltan = intAdapter.fromJson(reader)
                    if (faltan == null) {
                        throw Util.unexpectedNull("faltan", "faltan", reader)
                    }
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    items = listOfKitItemDtoAdapter.fromJson(reader)
                    if (items == null) {
                        // An explicit null list is rejected instead of being defaulted.
                        throw Util.unexpectedNull("items", "items", reader)
                    }
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF3 is -1 minus 0x0C, reached only when both faltan and items were read.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return KitDto(
                kit = kit ?: throw Util.missingProperty("kit", "kit", reader),
                nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                faltan = faltan!!,
                items = items!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KitDto> = this.constructorRef ?:
                KitDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For {"kit":"a","nombre":"b"} the mask stays -1, so the constructor gives faltan 0
            // and items an empty list; the final null fills the marker parameter.
            return localConstructor.newInstance(
                kit ?: throw Util.missingProperty("kit", "kit", reader),
                nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                faltan,
                items,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KitDto?) {
        // Null values must be handled by wrapping this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("kit")
        stringAdapter.toJson(writer, value_.kit)
        writer.name("nombre")
        stringAdapter.toJson(writer, value_.nombre)
        writer.name("faltan")
        intAdapter.toJson(writer, value_.faltan)
        writer.name("items")
        listOfKitItemDtoAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
