/*
 * Converts between JSON objects and MapaTorreDto, reading and writing nine properties. fromJson
 * matches each name against the options table, reads the value with a delegate adapter for its
 * type, and clears a bit in mask0 for each of the seven defaulted properties it sees. Once the
 * object ends, a mask showing all seven were seen leads to a direct constructor call; otherwise a
 * reflective defaults constructor, cached in constructorRef, fills in the missing ones. lat and
 * lon must be present and non-null on both paths. toJson writes all nine names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("REDUNDANT_VISIBILITY_MODIFIER", "DEPRECATION", "UNUSED_PARAMETER", "SUSPICIOUS_VARARG_PASS_AS_ARRAY_ELEMENT")
public class MapaTorreDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MapaTorreDto>() {
    /**
     * Name order fixes the index that selectName returns, which the when branches in fromJson rely
     * on; a name not in the table gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_sector", "sector", "sitio",
        "lat", "lon", "azimuth", "apertura", "alcance", "senal")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id_sector")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "sector")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "lat")

    @Volatile
    private var constructorRef: Constructor<MapaTorreDto>? = null

    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("MapaTorreDto").append(')') }

    public override fun fromJson(reader: JsonReader): MapaTorreDto {
        var id_sector: Int? = null
        var sector: String? = null
        var sitio: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var azimuth: Int? = null
        var apertura: Int? = null
        var alcance: Int? = null
        var senal: Int? = null
        reader.beginObject()
        // Bit n stands for constructor parameter n, and a cleared bit means the value came from
        // JSON; for example, reading only id_sector and senal clears bits 0 and 8, giving
        // 0xfffffefe.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id_sector = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    sector = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    sitio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // Unlike the Int fields, an explicit JSON null here throws, and no mask bit is
                // cleared because presence of lat is checked by the null test after the loop.
                3 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat",
                        reader)
                4 -> lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon",
                        reader)
                5 -> {
                    azimuth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    apertura = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    alcance = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    senal = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 0xfffffe18 keeps only bits 3 and 4 (lat and lon, never cleared) and bits 9 and up set,
        // so it matches only when all seven defaulted properties appeared; a missing sitio leaves
        // bit 2 set, giving 0xfffffe1c and the reflective path.
        if (mask0 == 0xfffffe18.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MapaTorreDto(
                id_sector = id_sector,
                sector = sector,
                sitio = sitio,
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
                azimuth = azimuth,
                apertura = apertura,
                alcance = alcance,
                senal = senal
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MapaTorreDto> = this.constructorRef ?:
                    MapaTorreDto::class.java.getDeclaredConstructor(Integer::class.javaObjectType,
                    String::class.java, String::class.java, Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Integer::class.javaObjectType,
                    Integer::class.javaObjectType, Integer::class.javaObjectType,
                    Integer::class.javaObjectType, Integer::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the looked-up parameter list: the nine values, then mask0 telling
            // the constructor which parameters to default, then null for the marker slot; an
            // absent lat or lon still throws missingProperty.
            return localConstructor.newInstance(
                id_sector,
                sector,
                sitio,
                lat ?: throw Util.missingProperty("lat", "lat", reader),
                lon ?: throw Util.missingProperty("lon", "lon", reader),
                azimuth,
                apertura,
                alcance,
                senal,
                mask0,
                null
            )
        }
    }

    /**
     * Null input throws instead of producing JSON null, and whether null property values appear in
     * the output is left to the writer.
     */
    public override fun toJson(writer: JsonWriter, value_: MapaTorreDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id_sector")
        nullableIntAdapter.toJson(writer, value_.id_sector)

        writer.name("sector")
        nullableStringAdapter.toJson(writer, value_.sector)

        writer.name("sitio")
        nullableStringAdapter.toJson(writer, value_.sitio)

        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)

        writer.name("lon")
        doubleAdapter.toJson(writer, value_.lon)

        writer.name("azimuth")
        nullableIntAdapter.toJson(writer, value_.azimuth)

        writer.name("apertura")
        nullableIntAdapter.toJson(writer, value_.apertura)

        writer.name("alcance")
        nullableIntAdapter.toJson(writer, value_.alcance)

        writer.name("senal")
        nullableIntAdapter.toJson(writer, value_.senal)

        writer.endObject()
    }
}
