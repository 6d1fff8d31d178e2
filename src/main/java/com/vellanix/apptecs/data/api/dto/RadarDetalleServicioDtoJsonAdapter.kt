/*
 * Reads and writes RadarDetalleServicioDto as a JSON object with a fixed set of 23 keys, through a
 * Moshi JsonAdapter that hands each value to a per-type child adapter. fromJson fills one local
 * variable per key and clears one bit of a mask for each optional key it meets. When every
 * optional key was present, it calls the constructor directly. Otherwise it passes the mask to the
 * Kotlin default-arguments constructor, which it finds once by reflection and then caches. toJson
 * writes every property back under the same key names.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarDetalleServicioDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarDetalleServicioDto>() {
    /**
     * selectName returns a key's position in this list, and fromJson uses that position both as
     * the when branch and as the mask bit. Reordering these names without moving the branches and
     * bits to match would store values in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "no_servicio",
        "cliente", "direccion", "referencia", "lat", "lon", "estado", "dias", "fecha_ref",
        "fecha_corte", "fecha_baja", "fecha_activacion", "plan", "precio_plan", "nodo", "nap",
        "etiqueta", "fibra", "adeudo", "meses_adeudo", "saldo_favor", "observaciones")

    /**
     * A non-null Int adapter, used only for id, so a JSON null for id can be reported as an error
     * instead of being stored.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One adapter is shared by every String? property. The name passed is only that of the first
     * property using it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "no_servicio")

    /**
     * Shared by lat, lon, precio_plan, adeudo and saldo_favor; the boxed Double type lets null
     * through.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "lat")

    /**
     * Shared by dias, etiqueta and meses_adeudo.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "dias")

    /**
     * Used only for fibra.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "fibra")

    @Volatile
    private var constructorRef: Constructor<RadarDetalleServicioDto>? = null

    /**
     * Consumes exactly one JSON object and returns a new DTO. It throws if id is null or absent.
     */
    override fun fromJson(reader: JsonReader): RadarDetalleServicioDto {
        // Every local starts as null, so a key that never appears stays null here, and only the
        // mask tells it apart from an explicit JSON null.
        var id: Int? = null
        var no_servicio: String? = null
        var cliente: String? = null
        var direccion: String? = null
        var referencia: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var estado: String? = null
        var dias: Int? = null
        var fecha_ref: String? = null
        var fecha_corte: String? = null
        var fecha_baja: String? = null
        var fecha_activacion: String? = null
        var plan: String? = null
        var precio_plan: Double? = null
        var nodo: String? = null
        var nap: String? = null
        var etiqueta: Int? = null
        var fibra: Boolean? = null
        var adeudo: Double? = null
        var meses_adeudo: Int? = null
        var saldo_favor: Double? = null
        var observaciones: String? = null
        reader.beginObject()
        // All 32 bits start set, and bit n stands for constructor parameter n. Bit 0 (id) is never
        // cleared, because id has no default to fall back on.
        var mask0 = -1
        while (reader.hasNext()) {
            // An unknown key yields -1. A duplicate key runs its branch again, and the later value
            // wins.
            when (reader.selectName(options)) {
                // An explicit "id": null fails at once here, while a missing id is only detected
                // after the object ends.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> {
                    no_servicio = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1, so no_servicio counts as supplied even when its JSON value is
                    // null. An explicit null then overrides any default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cliente = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    direccion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    referencia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    estado = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    fecha_ref = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    fecha_corte = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    fecha_baja = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    fecha_activacion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    plan = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    precio_plan = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    nodo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    nap = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    etiqueta = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    fibra = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    adeudo = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    meses_adeudo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    saldo_favor = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    observaciones = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so both the name and its
                    // value must be skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Has to run before any construction, so the whole object is consumed even when id then
        // turns out to be missing.
        reader.endObject()
        // Bits 1 to 22 cleared leaves bits 0 and 23 to 31 set, which is 0xff800001. For example,
        // {"id":7,"cliente":"x"} only clears bit 2, giving 0xfffffffb, so it takes the else
        // branch.
        if (mask0 == 0xff800001.toInt()) {
            // Every optional key was present, so no defaults are needed and no reflection is used.
            return RadarDetalleServicioDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                no_servicio = no_servicio,
                cliente = cliente,
                direccion = direccion,
                referencia = referencia,
                lat = lat,
                lon = lon,
                estado = estado,
                dias = dias,
                fecha_ref = fecha_ref,
                fecha_corte = fecha_corte,
                fecha_baja = fecha_baja,
                fecha_activacion = fecha_activacion,
                plan = plan,
                precio_plan = precio_plan,
                nodo = nodo,
                nap = nap,
                etiqueta = etiqueta,
                fibra = fibra,
                adeudo = adeudo,
                meses_adeudo = meses_adeudo,
                saldo_favor = saldo_favor,
                observaciones = observaciones
            )
        } else {
            // The parameter list is the 23 property types, then an int mask, then the marker type.
            // It has to match the DTO's primary constructor exactly, or getDeclaredConstructor
            // fails.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarDetalleServicioDto> =
                this.constructorRef ?:
                        RadarDetalleServicioDto::class.java.getDeclaredConstructor(Int::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, Double::class.javaObjectType,
                            Double::class.javaObjectType, String::class.java,
                            Int::class.javaObjectType, String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            Double::class.javaObjectType, String::class.java, String::class.java,
                            Int::class.javaObjectType, Boolean::class.javaObjectType,
                            Double::class.javaObjectType, Int::class.javaObjectType,
                            Double::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits in mask0 make the constructor use each such parameter's declared default,
            // ignoring the null passed for it.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                no_servicio,
                cliente,
                direccion,
                referencia,
                lat,
                lon,
                estado,
                dias,
                fecha_ref,
                fecha_corte,
                fecha_baja,
                fecha_activacion,
                plan,
                precio_plan,
                nodo,
                nap,
                etiqueta,
                fibra,
                adeudo,
                meses_adeudo,
                saldo_favor,
                observaciones,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Non-null values only; a null DTO throws unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RadarDetalleServicioDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written as literals in the same order as options, so a renamed key must be
        // changed both here and there.
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("no_servicio")
        nullableStringAdapter.toJson(writer, value_.no_servicio)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value_.cliente)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value_.direccion)
        writer.name("referencia")
        nullableStringAdapter.toJson(writer, value_.referencia)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value_.estado)
        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)
        writer.name("fecha_ref")
        nullableStringAdapter.toJson(writer, value_.fecha_ref)
        writer.name("fecha_corte")
        nullableStringAdapter.toJson(writer, value_.fecha_corte)
        writer.name("fecha_baja")
        nullableStringAdapter.toJson(writer, value_.fecha_baja)
        writer.name("fecha_activacion")
        nullableStringAdapter.toJson(writer, value_.fecha_activacion)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value_.plan)
        writer.name("precio_plan")
        nullableDoubleAdapter.toJson(writer, value_.precio_plan)
        writer.name("nodo")
        nullableStringAdapter.toJson(writer, value_.nodo)
        writer.name("nap")
        nullableStringAdapter.toJson(writer, value_.nap)
        writer.name("etiqueta")
        nullableIntAdapter.toJson(writer, value_.etiqueta)
        writer.name("fibra")
        nullableBooleanAdapter.toJson(writer, value_.fibra)
        writer.name("adeudo")
        nullableDoubleAdapter.toJson(writer, value_.adeudo)
        writer.name("meses_adeudo")
        nullableIntAdapter.toJson(writer, value_.meses_adeudo)
        writer.name("saldo_favor")
        nullableDoubleAdapter.toJson(writer, value_.saldo_favor)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.endObject()
    }

    /**
     * 45 is exactly the length of "GeneratedJsonAdapter(RadarDetalleServicioDto)", so the builder
     * never grows.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("RadarDetalleServicioDto").append(')')
    }
}
