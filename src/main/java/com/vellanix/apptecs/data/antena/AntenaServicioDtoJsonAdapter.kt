/*
 * Reads and writes AntenaServicioDto as a JSON object of eight fields, with one Moshi adapter per
 * value type shared by fields of that type. fromJson reads each known field into a local, skips
 * unknown names, then builds the object directly, or through the Kotlin defaults constructor when
 * hostname was absent so its default applies. toJson writes all eight names in a fixed order. The
 * reflective constructor is looked up once and then kept in constructorRef.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Converts JSON to [AntenaServicioDto] and back. */
@Suppress("unused")
class AntenaServicioDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AntenaServicioDto>() {

    /**
     * Order matters: selectName returns the index of the matched name in this list, and the when
     * in fromJson maps each index to its field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_servicio", "no_servicio", "hostname", 
        "lat", "lon", "cpe", "sector_actual")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, 
        emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), 
        "id_servicio")

    /**
     * One String adapter serves both no_servicio and hostname.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), 
        "no_servicio")

    /**
     * Serves both lat and lon.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, 
        emptySet(), "lat")

    private val nullableAntenaServicioCpeDtoAdapter: JsonAdapter<AntenaServicioCpeDto?> = 
        moshi.adapter(AntenaServicioCpeDto::class.java, emptySet(), "cpe")

    private val nullableAntenaSectorActualDtoAdapter: JsonAdapter<AntenaSectorActualDto?> = 
        moshi.adapter(AntenaSectorActualDto::class.java, emptySet(), "sector_actual")

    /**
     * Holds the defaults constructor after its first reflective lookup; volatile so a value stored
     * by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<AntenaServicioDto>? = null

    override fun fromJson(reader: JsonReader): AntenaServicioDto {
        reader.beginObject()
        var ok: Boolean? = null
        var idServicio: Int? = null
        var noServicio: String? = null
        var hostname: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var cpe: AntenaServicioCpeDto? = null
        var sectorActual: AntenaSectorActualDto? = null
        // Bitmask of parameters not supplied, one bit per constructor parameter, starting with all
        // bits set. Only hostname (parameter index 3, bit value 8) has a default, so only that bit
        // is ever cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            // A key seen twice keeps its last value; an absent key leaves its local null.
            when (reader.selectName(options)) {
                0 -> ok = nullableBooleanAdapter.fromJson(reader)
                1 -> idServicio = nullableIntAdapter.fromJson(reader)
                2 -> noServicio = nullableStringAdapter.fromJson(reader)
                3 -> {
                    hostname = nullableStringAdapter.fromJson(reader)
                    // Clears bit 3: -1 (0xffffffff) and 0xfffffff7 gives 0xfffffff7, marking
                    // hostname as supplied even when its JSON value is null.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> lat = nullableDoubleAdapter.fromJson(reader)
                5 -> lon = nullableDoubleAdapter.fromJson(reader)
                6 -> cpe = nullableAntenaServicioCpeDtoAdapter.fromJson(reader)
                7 -> sectorActual = nullableAntenaSectorActualDtoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unmatched name is skipped along with its value so the reader stays
                    // positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal to 0xfffffff7 only when hostname was read, so every argument is known and the
        // primary constructor is called directly.
        return if (mask0 == 0xfffffff7.toInt()) {
            AntenaServicioDto(
                ok = ok,
                id_servicio = idServicio,
                no_servicio = noServicio,
                hostname = hostname,
                lat = lat,
                lon = lon,
                cpe = cpe,
                sector_actual = sectorActual
            )
        } else {
            // Parameter types are the eight fields, then the int mask and the marker type,
            // matching the signature of the Kotlin defaults constructor.
            val localConstructor: Constructor<AntenaServicioDto> = 
                this.constructorRef ?:
                    AntenaServicioDto::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType, Int::class.javaObjectType, String::class.java, 
                        String::class.java, Double::class.javaObjectType, Double::class.javaObjectType, 
                        AntenaServicioCpeDto::class.java, AntenaSectorActualDto::class.java, Int::class.javaPrimitiveType, 
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With mask -1 the constructor substitutes hostname's default null; the trailing null
            // fills the marker parameter.
            localConstructor.newInstance(
                ok,
                idServicio,
                noServicio,
                hostname,
                lat,
                lon,
                cpe,
                sectorActual,
                mask0,
                null
            )
        }
    }

    /**
     * writer.name is called for every field even when its value is null; whether a null then
     * appears depends on the writer's null-serialization setting. Nested cpe and sector_actual go
     * through their own adapters.
     */
    override fun toJson(writer: JsonWriter, value_: AntenaServicioDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        this.nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("id_servicio")
        this.nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("no_servicio")
        this.nullableStringAdapter.toJson(writer, value_.no_servicio)
        writer.name("hostname")
        this.nullableStringAdapter.toJson(writer, value_.hostname)
        writer.name("lat")
        this.nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        this.nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("cpe")
        this.nullableAntenaServicioCpeDtoAdapter.toJson(writer, value_.cpe)
        writer.name("sector_actual")
        this.nullableAntenaSectorActualDtoAdapter.toJson(writer, value_.sector_actual)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AntenaServicioDto").append(')')
    }
}
