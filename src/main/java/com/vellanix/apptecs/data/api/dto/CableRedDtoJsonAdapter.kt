/*
 * Converts CableRedDto to and from JSON objects whose twelve keys match its properties. Reading
 * matches each key against a fixed options table, fills local variables, and clears one bit per
 * seen key in a mask. If every key appeared, the primary constructor is called. Otherwise the
 * Kotlin defaults constructor is found by reflection, cached, and given the mask so absent
 * properties take their declared defaults. Unknown keys are skipped, and writing emits all twelve
 * names in the same order through the shared value adapters.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for moshi.
 */
public class CableRedDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CableRedDto>() {
    /**
     * Holds the reflective defaults constructor, looked up on the first read that misses a key;
     * concurrent first reads may each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<CableRedDto>? = null

    /**
     * The order here defines the index selectName returns: key n maps to when branch n and mask
     * bit 1 shl n, so reordering, adding or removing names must change all three together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "tipo", "estado",
        "color", "hilos", "metros", "a", "b", "sa", "sb", "ruta")

    /**
     * This adapter serves all six Int? properties, and the String? one below serves all four
     * String? properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nombre")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "metros")

    /**
     * Built from a nested parameterized type so that Moshi resolves element adapters for
     * List<List<Double>>.
     */
    private val nullableListOfListOfDoubleAdapter:
            JsonAdapter<List<List<Double>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Types.newParameterizedType(List::class.java, Double::class.javaObjectType)), emptySet(),
        "ruta")

    /**
     * Capacity 33 is the exact length of GeneratedJsonAdapter(CableRedDto): 21 + 11 + 1
     * characters.
     */
    public override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("CableRedDto").append(')') }

    public override fun fromJson(reader: JsonReader): CableRedDto {
        var id: Int? = null
        var nombre: String? = null
        var tipo: String? = null
        var estado: String? = null
        var color: String? = null
        var hilos: Int? = null
        var metros: Double? = null
        var endA: Int? = null
        var endB: Int? = null
        var spliceA: Int? = null
        var spliceB: Int? = null
        var ruta: List<List<Double>>? = null
        // Starts with all 32 bits set; each seen key clears its bit, so any low bit still set
        // marks a property the JSON never mentioned.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    // A key present with an explicit null still clears its bit, passing null
                    // rather than the default; a repeated key overwrites the earlier value.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    nombre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    estado = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    hilos = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    metros = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    endA = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    endB = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    spliceA = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    spliceB = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    ruta = nullableListOfListOfDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                -1 -> {
                    // Unmatched keys and their values, however deeply nested, are consumed and
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This equals 0xfffff000 only when all twelve low bits were cleared, meaning every key
        // appeared, so no defaults are needed.
        if (mask0 == 0xfffff000.toInt()) {
            return CableRedDto(
                id = id,
                nombre = nombre,
                tipo = tipo,
                estado = estado,
                color = color,
                hilos = hilos,
                metros = metros,
                a = endA,
                b = endB,
                sa = spliceA,
                sb = spliceB,
                ruta = ruta
            )
        } else {
            // The parameters are the twelve properties, an int mask and the defaults marker,
            // matching the synthetic constructor Kotlin emits for default arguments.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CableRedDto> = this.constructorRef ?:
                    CableRedDto::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaObjectType, Double::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaObjectType,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // Example: JSON holding only id and ruta clears 0x1 and 0x800, leaving mask
            // 0xfffff7fe, so the other ten properties take their defaults; the marker slot is
            // passed null.
            return localConstructor.newInstance(
                id,
                nombre,
                tipo,
                estado,
                color,
                hilos,
                metros,
                endA,
                endB,
                spliceA,
                spliceB,
                ruta,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: CableRedDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All twelve names are written even when values are null; whether null pairs appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value_.estado)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("hilos")
        nullableIntAdapter.toJson(writer, value_.hilos)
        writer.name("metros")
        nullableDoubleAdapter.toJson(writer, value_.metros)
        writer.name("a")
        nullableIntAdapter.toJson(writer, value_.a)
        writer.name("b")
        nullableIntAdapter.toJson(writer, value_.b)
        writer.name("sa")
        nullableIntAdapter.toJson(writer, value_.sa)
        writer.name("sb")
        nullableIntAdapter.toJson(writer, value_.sb)
        writer.name("ruta")
        nullableListOfListOfDoubleAdapter.toJson(writer, value_.ruta)
        writer.endObject()
    }
}
