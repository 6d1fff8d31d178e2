/*
 * Converts CajaVivoServicio to and from a JSON object for Moshi, using one shared adapter for the
 * string fields and one for the double fields. While reading, fromJson matches each key against
 * the name table and stores the value in a local variable. It also clears one bit in a mask for
 * each field it finds. After the object ends, the mask decides the path: when all nine fields were
 * present it calls the primary constructor, and otherwise it calls the reflective default-argument
 * constructor, which is looked up once and cached in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NullableBooleanElvis", "UNCHECKED_CAST", "USELESS_CAST")
class CajaVivoServicioJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CajaVivoServicio>() {
    /**
     * The position of each name here is the index that selectName returns, and the branches 0–8 in
     * fromJson depend on that order, so reordering these names would put values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("servicio",
            "cliente", "etiqueta", "situacion", "estado", "senal", "ping",
            "ping_ms", "desde")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "servicio")

    /**
     * The boxed javaObjectType is used so that senal and ping_ms can be read back as null instead
     * of needing a primitive double.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "senal")

    @Volatile
    private var constructorRef: Constructor<CajaVivoServicio>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("CajaVivoServicio").append(')')
        }

    override fun fromJson(reader: JsonReader): CajaVivoServicio {
        var servicio: String? = null
        var cliente: String? = null
        var etiqueta: String? = null
        var situacion: String? = null
        var estado: String? = null
        var senal: Double? = null
        var ping: String? = null
        var ping_ms: Double? = null
        var desde: String? = null
        // All 32 bits start set, and reading a field clears its own bit, from bit 0 for servicio
        // up to bit 8 (0x100) for desde; a bit still set tells the default-argument constructor to
        // use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not one of the
            // nine.
            when (reader.selectName(options)) {
                0 -> {
                    servicio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    cliente = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    etiqueta = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    situacion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    estado = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    senal = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    ping = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    ping_ms = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    desde = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    // Both the name and its value are skipped, so extra keys from the server do
                    // not stop parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All nine fields present: call the primary constructor directly
        return if (mask0 == 0xfffffe00.toInt()) {
            // This branch runs only when bits 0–8 are all cleared, which leaves exactly
            // 0xfffffe00.
            CajaVivoServicio(
                servicio = servicio,
                cliente = cliente,
                etiqueta = etiqueta,
                situacion = situacion,
                estado = estado,
                senal = senal,
                ping = ping,
                ping_ms = ping_ms,
                desde = desde
            )
        } else {
            // The looked-up signature has the nine field types, then an int for the mask, then the
            // marker type that default-argument constructors take.
            @Suppress("DEPRECATION")
            val localConstructor = this.constructorRef ?:
                    CajaVivoServicio::class.java.getDeclaredConstructor(
                       String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, java.lang.Double::class.java, String::class.java, java.lang.Double::class.java, String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // For example, JSON with only servicio and ping clears bits 0 and 6, giving a mask0 of
            // 0xffffffbe, so the other seven fields take their declared null defaults; the final
            // null fills the marker slot.
            localConstructor.newInstance(
                servicio,
                cliente,
                etiqueta,
                situacion,
                estado,
                senal,
                ping,
                ping_ms,
                desde,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CajaVivoServicio?) {
        // A null value is rejected here; callers that need to write nulls must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every field name is written for each value, in the same order as options, including
        // fields whose value is null.
        writer.name("servicio")
        nullableStringAdapter.toJson(writer, value_.servicio)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value_.cliente)
        writer.name("etiqueta")
        nullableStringAdapter.toJson(writer, value_.etiqueta)
        writer.name("situacion")
        nullableStringAdapter.toJson(writer, value_.situacion)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value_.estado)
        writer.name("senal")
        nullableDoubleAdapter.toJson(writer, value_.senal)
        writer.name("ping")
        nullableStringAdapter.toJson(writer, value_.ping)
        writer.name("ping_ms")
        nullableDoubleAdapter.toJson(writer, value_.ping_ms)
        writer.name("desde")
        nullableStringAdapter.toJson(writer, value_.desde)
        writer.endObject()
    }
}
