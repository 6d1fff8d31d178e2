/*
 * Converts between JSON objects and CallesPaqueteInfo, whose nine nullable properties map to keys
 * of the same names. Reading matches each key against a fixed options table and decodes its value
 * with an adapter shared by all properties of that type. It also records in a bitmask which keys
 * appeared. When all nine appear the constructor is called directly; otherwise a reflected
 * defaults constructor, cached in constructorRef, gets the mask so that absent properties take
 * their declared defaults. Writing emits all nine keys in the same fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CallesPaqueteInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CallesPaqueteInfo>() {
    /**
     * selectName returns a key's index in this list, and the branches and mask bits in fromJson
     * follow that index, so adding a key needs a new index, branch and bit together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "disponible", "version",
            "bytes", "sha256", "minzoom", "maxzoom", "tam", "credito")

    /**
     * One adapter per value type, reused by every property of that type: this one reads ok and
     * disponible, the string one reads version, sha256 and credito, and the int one reads minzoom,
     * maxzoom and tam.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "version")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "bytes")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "minzoom")

    @Volatile
    private var constructorRef: Constructor<CallesPaqueteInfo>? = null

    /**
     * Capacity 39 is the exact result length: 21 for the prefix, 17 for the class name and 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CallesPaqueteInfo").append(')') }

    override fun fromJson(reader: JsonReader): CallesPaqueteInfo {
        var ok: Boolean? = null
        var disponible: Boolean? = null
        var version: String? = null
        var bytes: Long? = null
        var sha256: String? = null
        var minzoom: Int? = null
        var maxzoom: Int? = null
        var tam: Int? = null
        var credito: String? = null
        // Starts with every bit set; bit i is cleared when the key at options index i is read,
        // even if its value is JSON null, so an explicit null is kept rather than replaced by a
        // default. A repeated key clears the same bit again and its later value wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    disponible = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    bytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    sha256 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    minzoom = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    maxzoom = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    tam = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    credito = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bits 0 through 8 cleared with the rest set gives 0xfffffe00. Example: input with only ok
        // and version clears bits 0 and 2, leaving 0xfffffffa, so this test fails and the
        // reflective path runs.
        if (mask0 == 0xfffffe00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CallesPaqueteInfo(
                ok = ok,
                disponible = disponible,
                version = version,
                bytes = bytes,
                sha256 = sha256,
                minzoom = minzoom,
                maxzoom = maxzoom,
                tam = tam,
                credito = credito
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<CallesPaqueteInfo> = this.constructorRef ?:
        (CallesPaqueteInfo::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, String::class.java, Long::class.javaObjectType,
                String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
        // The mask follows the nine values, and its set bits tell the constructor which parameters
        // to replace with defaults, so the null locals of absent keys are ignored; the trailing
        // null fills the marker parameter.
        return localConstructor.newInstance(
            ok,
            disponible,
            version,
            bytes,
            sha256,
            minzoom,
            maxzoom,
            tam,
            credito,
            mask0,
            null
        )
    }

    /**
     * Requires a non-null value; a null property goes through its nullable adapter as JSON null,
     * which the writer may drop together with its name depending on its serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CallesPaqueteInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("disponible")
        nullableBooleanAdapter.toJson(writer, value_.disponible)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("bytes")
        nullableLongAdapter.toJson(writer, value_.bytes)
        writer.name("sha256")
        nullableStringAdapter.toJson(writer, value_.sha256)
        writer.name("minzoom")
        nullableIntAdapter.toJson(writer, value_.minzoom)
        writer.name("maxzoom")
        nullableIntAdapter.toJson(writer, value_.maxzoom)
        writer.name("tam")
        nullableIntAdapter.toJson(writer, value_.tam)
        writer.name("credito")
        nullableStringAdapter.toJson(writer, value_.credito)
        writer.endObject()
    }
}
