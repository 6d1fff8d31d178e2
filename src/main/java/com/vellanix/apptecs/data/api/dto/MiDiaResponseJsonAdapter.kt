/*
 * Converts between JSON objects and MiDiaResponse. The six keys in options are matched by position
 * in fromJson and written in the same order by toJson. fromJson reads each value through one of
 * two delegate adapters and records which integer keys appeared in the bit mask mask0. It then
 * calls either the primary constructor or a defaults constructor that fills in absent values. That
 * defaults constructor is found by reflection once and cached in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MiDiaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MiDiaResponse>() {
    /**
     * selectName returns a key's index in this list, so the order here fixes the branch numbers 0
     * to 5 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asignados_hoy",
            "en_trabajo",
            "en_ruta",
            "cerrados_hoy",
            "primer_evento",
            "gps_count_hoy")

    /**
     * Shared by all five integer keys; a JSON null read through it comes back as null and is
     * rejected in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "asignados_hoy")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "primer_evento")

    @Volatile
    private var constructorRef: Constructor<MiDiaResponse>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("MiDiaResponse").append(')')
    }

    /**
     * Unknown keys are skipped, a JSON null for any integer key throws through
     * Util.unexpectedNull, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): MiDiaResponse {
        // These zeros are placeholders; mask0, not these values, decides whether a property takes
        // its default.
        var asignadosHoy: Int? = 0
        var enTrabajo: Int? = 0
        var enRuta: Int? = 0
        var cerradosHoy: Int? = 0
        var primerEvento: String? = null
        var gpsCountHoy: Int? = 0
        // Starts with every bit set; reading an integer key clears its bit (1, 2, 4, 8 or 32), and
        // a bit still set makes the defaults constructor use that property's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    asignadosHoy = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("asignados_hoy", "asignados_hoy", reader)
                    mask0 = mask0 and (1u.inv()).toInt()
                }
                1 -> {
                    enTrabajo = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("en_trabajo", "en_trabajo", reader)
                    mask0 = mask0 and (2u.inv()).toInt()
                }
                2 -> {
                    enRuta = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("en_ruta", "en_ruta", reader)
                    mask0 = mask0 and (4u.inv()).toInt()
                }
                3 -> {
                    cerradosHoy = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("cerrados_hoy", "cerrados_hoy", reader)
                    mask0 = mask0 and (8u.inv()).toInt()
                }
                4 -> {
                    primerEvento = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    gpsCountHoy = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("gps_count_hoy", "gps_count_hoy", reader)
                    mask0 = mask0 and (32u.inv()).toInt()
                }
            }
        }
        reader.endObject()
        // Example: with all five integer keys present, clearing 1, 2, 4, 8 and 32 from -1 leaves
        // exactly 0xffffffd0, so the primary constructor runs; if en_ruta is missing, the 4 bit
        // stays set and the else branch runs.
        @Suppress("UNCHECKED_CAST")
        if (mask0 == 0xffffffd0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            val localAsignadosHoy = asignadosHoy as Int
            val localEnTrabajo = enTrabajo as Int
            val localEnRuta = enRuta as Int
            val localCerradosHoy = cerradosHoy as Int
            return MiDiaResponse(
                localAsignadosHoy,
                localEnTrabajo,
                localEnRuta,
                localCerradosHoy,
                primerEvento,
                gpsCountHoy as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("RemoveExplicitTypeArguments", "RedundantSuppression")
            val constructor = this.constructorRef ?:
            MiDiaResponse::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Arguments follow the lookup above: the six values, then mask0, then a null marker;
            // for a missing key the placeholder zero is replaced by the declared default.
            val result = constructor.newInstance(
                    asignadosHoy,
                    enTrabajo,
                    enRuta,
                    cerradosHoy,
                    primerEvento,
                    gpsCountHoy,
                    mask0,
                    /* DefaultConstructorMarker */ null
            )
            return result
        }
    }

    /**
     * A null value throws rather than writing JSON null; otherwise every key is named in a fixed
     * order.
     */
    override fun toJson(writer: JsonWriter, value_: MiDiaResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asignados_hoy")
        intAdapter.toJson(writer, value_.asignados_hoy)
        writer.name("en_trabajo")
        intAdapter.toJson(writer, value_.en_trabajo)
        writer.name("en_ruta")
        intAdapter.toJson(writer, value_.en_ruta)
        writer.name("cerrados_hoy")
        intAdapter.toJson(writer, value_.cerrados_hoy)
        writer.name("primer_evento")
        nullableStringAdapter.toJson(writer, value_.primer_evento)
        writer.name("gps_count_hoy")
        intAdapter.toJson(writer, value_.gps_count_hoy)
        writer.endObject()
    }
}
