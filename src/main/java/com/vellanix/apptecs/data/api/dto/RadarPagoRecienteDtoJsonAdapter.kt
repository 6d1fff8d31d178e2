/*
 * Converts between JSON objects and RadarPagoRecienteDto with Moshi, using one shared String
 * adapter and one Double adapter for its four nullable properties. fromJson records in mask0 which
 * of fecha, monto, medio and medio_label appeared. When all four did, it calls the constructor
 * directly; otherwise it calls the reflective defaults constructor cached in constructorRef, so
 * absent keys take the class's defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarPagoRecienteDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarPagoRecienteDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fecha", "monto", "medio",
            "medio_label")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "fecha")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "monto")

    @Volatile
    private var constructorRef: Constructor<RadarPagoRecienteDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RadarPagoRecienteDto)"

    override fun fromJson(reader: JsonReader): RadarPagoRecienteDto {
        var fecha: String? = null
        var monto: Double? = null
        var medio: String? = null
        var medio_label: String? = null
        // Bit 0 is fecha through bit 3 medio_label; every property has a default, so each branch
        // clears its own bit and no branch needs a null check.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fecha = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    monto = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    medio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    medio_label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0–3 are all cleared. Example: JSON with only fecha and monto
        // yields 0xfffffffc, with bits 2 and 3 still set, so the reflective path applies the
        // defaults for medio and medio_label.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarPagoRecienteDto(
                fecha = fecha,
                monto = monto,
                medio = medio,
                medio_label = medio_label
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor; we account for default
            // primitives (and nulls for reference types)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarPagoRecienteDto> = this.constructorRef ?:
                    RadarPagoRecienteDto::class.java.getDeclaredConstructor(String::class.java,
                    Double::class.javaObjectType, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // mask0 goes in as the Int before the marker so the synthetic constructor substitutes
            // defaults for every set bit; the marker slot receives null.
            return localConstructor.newInstance(fecha, monto, medio, medio_label, mask0, null)
        }
    }

    /**
     * Always writes the four keys in declaration order, with null properties emitted through the
     * nullable adapters as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RadarPagoRecienteDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fecha")
        nullableStringAdapter.toJson(writer, value_.fecha)
        writer.name("monto")
        nullableDoubleAdapter.toJson(writer, value_.monto)
        writer.name("medio")
        nullableStringAdapter.toJson(writer, value_.medio)
        writer.name("medio_label")
        nullableStringAdapter.toJson(writer, value_.medio_label)
        writer.endObject()
    }
}
