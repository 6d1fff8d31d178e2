/*
 * Converts PrestamoDto to and from JSON objects with Moshi. The options table maps each JSON key
 * to an index, and fromJson reads values into locals by that index. It then builds the object
 * either directly or through a cached reflective constructor, depending on whether id_equipo
 * appeared. toJson writes every field back under the same key names, in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PrestamoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PrestamoDto>() {
    /**
     * selectName returns a matched key's position in this list, and fromJson's branches 0 to 10
     * rely on exactly this order. Reordering or inserting names would send values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "tipo", "tipo_prestamo",
        "herramienta", "imagen_url", "mac", "serial", "fecha_prestamo", "observaciones", "prestador",
        "id_equipo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tipo_prestamo")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id_equipo")

    /**
     * Caches the defaults constructor after its first lookup. Volatile makes the stored value
     * visible across threads, although two racing threads may each perform the lookup once.
     */
    @Volatile
    private var constructorRef: Constructor<PrestamoDto>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PrestamoDto").append(')')
    }

    /**
     * Unknown keys are skipped, and a repeated key keeps its last value. id and tipo must be
     * present and non-null, otherwise an error built by Util is thrown.
     */
    override fun fromJson(reader: JsonReader): PrestamoDto {
        var id: String? = null
        var tipo: String? = null
        var tipo_prestamo: String? = null
        var herramienta: String? = null
        var imagen_url: String? = null
        var mac: String? = null
        var serial: String? = null
        var fecha_prestamo: String? = null
        var observaciones: String? = null
        var prestador: String? = null
        var id_equipo: Int? = null
        // Bit mask of the parameters that have defaults. Starting at -1 marks every one as unset,
        // and only bit 10 (0x400, id_equipo) is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field fails here. A key that is missing
                // entirely is only detected after endObject.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> tipo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tipo", "tipo", reader)
                2 -> {
                    tipo_prestamo = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    herramienta = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    imagen_url = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    serial = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    fecha_prestamo = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    observaciones = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    prestador = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    id_equipo = nullableIntAdapter.fromJson(reader)
                    // Clearing bit 10 records that id_equipo was present, even with a null value,
                    // so the constructor must not apply the default.
                    mask0 = mask0 and 0x400.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffbff is -1 with only bit 10 cleared. Example: {'id':'7','tipo':'x','id_equipo':3}
        // sets mask0 to 0xfffffbff and takes the direct constructor. Without id_equipo, mask0
        // stays -1 and the reflective path lets the constructor apply the default.
        if (mask0 == 0xfffffbff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PrestamoDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                tipo = tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
                tipo_prestamo = tipo_prestamo,
                herramienta = herramienta,
                imagen_url = imagen_url,
                mac = mac,
                serial = serial,
                fecha_prestamo = fecha_prestamo,
                observaciones = observaciones,
                prestador = prestador,
                id_equipo = id_equipo,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PrestamoDto> = this.constructorRef ?:
                PrestamoDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the defaults constructor's signature: the eleven field values,
            // then mask0 selecting which parameters to default, then a null marker.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
                tipo_prestamo,
                herramienta,
                imagen_url,
                mac,
                serial,
                fecha_prestamo,
                observaciones,
                prestador,
                id_equipo,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value is rejected outright, so callers must wrap the adapter with nullSafe to write
     * null. Every key, including the nullable ones, is named in a fixed order.
     */
    override fun toJson(writer: JsonWriter, value_: PrestamoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("tipo")
        stringAdapter.toJson(writer, value_.tipo)
        writer.name("tipo_prestamo")
        nullableStringAdapter.toJson(writer, value_.tipo_prestamo)
        writer.name("herramienta")
        nullableStringAdapter.toJson(writer, value_.herramienta)
        writer.name("imagen_url")
        nullableStringAdapter.toJson(writer, value_.imagen_url)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("serial")
        nullableStringAdapter.toJson(writer, value_.serial)
        writer.name("fecha_prestamo")
        nullableStringAdapter.toJson(writer, value_.fecha_prestamo)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.name("prestador")
        nullableStringAdapter.toJson(writer, value_.prestador)
        writer.name("id_equipo")
        nullableIntAdapter.toJson(writer, value_.id_equipo)
        writer.endObject()
    }
}
