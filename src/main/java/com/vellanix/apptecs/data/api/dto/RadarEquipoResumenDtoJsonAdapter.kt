/*
 * Converts RadarEquipoResumenDto to and from a JSON object with seven keys, using Moshi child
 * adapters for Int and String?. fromJson clears a mask bit for each optional key it reads. With
 * all six optional keys present it calls the constructor directly. Otherwise it calls the
 * reflected default-arguments constructor, cached after its first lookup, so that absent keys take
 * their null defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarEquipoResumenDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarEquipoResumenDto>() {
    /**
     * The position of each name is its when branch and its mask bit; these three must stay
     * aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "mac", "serial",
        "modelo", "marca", "tipo", "imagen_url")

    /**
     * A non-null adapter for id, so that a JSON null for id is rejected rather than stored.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "mac")

    @Volatile
    private var constructorRef: Constructor<RadarEquipoResumenDto>? = null

    /**
     * Throws if id is null or absent, and skips keys not listed in options.
     */
    override fun fromJson(reader: JsonReader): RadarEquipoResumenDto {
        var id: Int? = null
        var mac: String? = null
        var serial: String? = null
        var modelo: String? = null
        var marca: String? = null
        var tipo: String? = null
        var imagen_url: String? = null
        reader.beginObject()
        // All bits start set; bits 1 to 6 stand for mac through imagen_url, and bit 0 (id) stays
        // set.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit null fails here; an absent id is caught only when the DTO is built.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                    // {"id":1,"mac":"aa"} leaves mask0 at 0xfffffffd, so mac is used and the other
                    // five take defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    serial = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    modelo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    marca = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    imagen_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // The unmatched name is still pending, so it is skipped before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bits 1 to 6 cleared and the rest set gives 0xffffff81, meaning every optional key was
        // seen.
        if (mask0 == 0xffffff81.toInt()) {
            return RadarEquipoResumenDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mac = mac,
                serial = serial,
                modelo = modelo,
                marca = marca,
                tipo = tipo,
                imagen_url = imagen_url
            )
        } else {
            // Parameter types are the seven properties, then the int mask and the marker. These
            // must match the DTO constructor shown above, or the lookup throws.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarEquipoResumenDto> = this.constructorRef ?:
                    RadarEquipoResumenDto::class.java.getDeclaredConstructor(Int::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Each parameter whose mask bit is still set takes its default instead of the null
            // passed here.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                mac,
                serial,
                modelo,
                marca,
                tipo,
                imagen_url,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes all seven keys in the options order; a null DTO throws unless wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RadarEquipoResumenDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("serial")
        nullableStringAdapter.toJson(writer, value_.serial)
        writer.name("modelo")
        nullableStringAdapter.toJson(writer, value_.modelo)
        writer.name("marca")
        nullableStringAdapter.toJson(writer, value_.marca)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("imagen_url")
        nullableStringAdapter.toJson(writer, value_.imagen_url)
        writer.endObject()
    }

    /**
     * 43 matches the length of "GeneratedJsonAdapter(RadarEquipoResumenDto)".
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RadarEquipoResumenDto").append(')')
    }
}
