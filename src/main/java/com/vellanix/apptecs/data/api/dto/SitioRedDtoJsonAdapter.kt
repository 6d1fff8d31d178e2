/*
 * Converts SitioRedDto objects to and from JSON objects with the keys id, nombre, lat and lon
 * using Moshi. Reading walks the object key by key, hands each value to a nullable Int, String or
 * Double adapter, and clears one bit of a mask for each key it sees. When all four keys appear,
 * the primary constructor is called directly. Otherwise a constructor that accepts the mask is
 * found by reflection, cached in constructorRef, and lets the parameters whose bits stay set take
 * their declared defaults. Writing emits the four keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SitioRedDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SitioRedDto>() {
    /**
     * The key order here fixes the indexes selectName returns (0 id, 1 nombre, 2 lat, 3 lon), so
     * reordering it breaks the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "nombre", "lat", "lon")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "nombre")

    /**
     * One Double adapter serves both lat and lon; the "lat" name passed here labels lookup errors
     * and does not tie the adapter to that key.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "lat")

    @Volatile
    private var constructorRef: Constructor<SitioRedDto>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SitioRedDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SitioRedDto {
        var id: Int? = null
        var nombre: String? = null
        var lat: Double? = null
        var lon: Double? = null
        // All bits start set, and bit n is cleared when key n is read even if its value is JSON
        // null, so an explicit null yields null rather than the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    id = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    nombre = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    lat = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    lon = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":5,"lat":1.0} leaves mask0 at 0xfffffffa rather than 0xfffffff0, so
        // bits 1 and 3 stay set and nombre and lon take their defaults through the reflective
        // constructor.
        if (mask0 == 0xfffffff0.toInt()) {
            return SitioRedDto(
                id = id,
                nombre = nombre,
                lat = lat,
                lon = lon,
            )
        }
        val cachedConstructor: Constructor<SitioRedDto>? = this.constructorRef
        val localConstructor: Constructor<SitioRedDto> = if (cachedConstructor == null) {
            SitioRedDto::class.java.getDeclaredConstructor(java.lang.Integer::class.java,
                    String::class.java, java.lang.Double::class.java, java.lang.Double::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        } else {
            cachedConstructor
        }
        return localConstructor.newInstance(
            id,
            nombre,
            lat,
            lon,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SitioRedDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.nullableIntAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        this.nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("lat")
        this.nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        this.nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.endObject()
    }
}
