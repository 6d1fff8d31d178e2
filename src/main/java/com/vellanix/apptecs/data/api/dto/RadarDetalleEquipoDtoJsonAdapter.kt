/*
 * Converts RadarDetalleEquipoDto to and from JSON with Moshi. Reading matches each key against a
 * fixed option list and records in a bitmask which optional fields appeared. If all nine appeared,
 * it calls the plain constructor. Otherwise it calls Kotlin's synthetic defaults constructor,
 * which is looked up once and cached, so absent fields take their declared defaults. Writing emits
 * all ten names in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarDetalleEquipoDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarDetalleEquipoDto>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson map indexes 0
     * to 9 to fields in exactly this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "mac", "serial", "ip",
        "modelo", "marca", "tipo", "imagen_url", "observaciones", "clase")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One adapter serves all nine nullable string fields; "mac" is only the field name passed at
     * lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "mac")

    /**
     * Filled on the first read that lacks an optional key. Concurrent first calls may each look
     * the constructor up, and either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<RadarDetalleEquipoDto>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RadarDetalleEquipoDto").append(')')
        }


    override fun fromJson(reader: JsonReader): RadarDetalleEquipoDto {
        var id: Int? = null
        var mac: String? = null
        var serial: String? = null
        var ip: String? = null
        var modelo: String? = null
        var marca: String? = null
        var tipo: String? = null
        var imagen_url: String? = null
        var observaciones: String? = null
        var clase: String? = null
        // All bits start set. Each optional key that is read clears its own bit, from mac at bit 1
        // to clase at bit 9. Bit 0 belongs to id and is never cleared. A key with an explicit JSON
        // null still counts as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are consumed and ignored so the reader stays
                    // aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // id has no default, so an explicit JSON null is rejected here; a missing id
                    // is rejected after the loop.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    serial = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    ip = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    modelo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    marca = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    imagen_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    observaciones = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    clase = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffc01 is the starting value with bits 1 to 9 cleared, meaning every optional key
        // appeared. A duplicate key clears the same bit again, and its last value wins.
        if (mask0 == 0xfffffc01.toInt()) {
            return RadarDetalleEquipoDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mac = mac,
                serial = serial,
                ip = ip,
                modelo = modelo,
                marca = marca,
                tipo = tipo,
                imagen_url = imagen_url,
                observaciones = observaciones,
                clase = clase
            )
        } else {
            // At least one optional key was absent. For example, a body with only id and mac
            // leaves mask0 at 0xfffffffd, so serial through clase get their null defaults.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<RadarDetalleEquipoDto>? = constructorRef
            if (localConstructor == null) {
                // The signature is the ten declared parameters, then the int bitmask, then the
                // default-constructor marker type.
                localConstructor =
                    RadarDetalleEquipoDto::class.java.getDeclaredConstructor(Int::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                mac,
                serial,
                ip,
                modelo,
                marca,
                tipo,
                imagen_url,
                observaciones,
                clase,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RadarDetalleEquipoDto?) {
        if (value_ == null) {
            // A null DTO is refused; callers must wrap this adapter with nullSafe() to write
            // nulls.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written, even for null values; whether null entries appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("serial")
        nullableStringAdapter.toJson(writer, value_.serial)
        writer.name("ip")
        nullableStringAdapter.toJson(writer, value_.ip)
        writer.name("modelo")
        nullableStringAdapter.toJson(writer, value_.modelo)
        writer.name("marca")
        nullableStringAdapter.toJson(writer, value_.marca)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("imagen_url")
        nullableStringAdapter.toJson(writer, value_.imagen_url)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.name("clase")
        nullableStringAdapter.toJson(writer, value_.clase)
        writer.endObject()
    }
}
