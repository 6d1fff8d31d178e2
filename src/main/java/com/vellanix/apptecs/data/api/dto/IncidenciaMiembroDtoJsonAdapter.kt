/*
 * Reads and writes IncidenciaMiembroDto with Moshi, where id is required and nombre and foto may
 * be absent and then take their null defaults. fromJson records in a bitmask which optional keys
 * appeared. Once the object ends, it calls either the primary constructor or a cached reflective
 * defaults constructor, and toJson writes all three keys.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciaMiembroDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IncidenciaMiembroDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "foto")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * Serves both nombre and foto.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "nombre")

    @Volatile
    private var constructorRef: Constructor<IncidenciaMiembroDto>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("IncidenciaMiembroDto").append(')') }

    override fun fromJson(reader: JsonReader): IncidenciaMiembroDto {
        var id: Int? = null
        var nombre: String? = null
        var foto: String? = null
        // Only bits 1 and 2 are used, for nombre and foto; bit 0 stays set because id is tracked
        // by its own null check.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // id has no mask bit because it has no default; a null here throws at once, while
                // an absent id throws missingProperty after the object is closed.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    nombre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    foto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"id":3,"nombre":"x"} leaves the mask at 0xfffffffd, which differs from
        // 0xfffffff9 because foto's bit is still set, so the defaults constructor supplies foto =
        // null.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return IncidenciaMiembroDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nombre = nombre,
                foto = foto
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: IncidenciaMiembroDto::class.java
                    .getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The id check is repeated in this branch because the defaults constructor takes a
            // primitive int and cannot receive null.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                nombre,
                foto,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: IncidenciaMiembroDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("foto")
        nullableStringAdapter.toJson(writer, value_.foto)
        writer.endObject()
    }
}
