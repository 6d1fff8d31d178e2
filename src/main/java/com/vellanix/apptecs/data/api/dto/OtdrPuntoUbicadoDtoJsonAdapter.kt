/*
 * Converts the located-point object to and from a JSON object with nine keys, including a nested
 * globo object handled by Moshi's adapter for that type. fromJson accepts the keys in any order,
 * stores each one in a local and clears one mask bit per key seen. It then calls the plain
 * constructor when all nine keys appeared, or a reflected defaults constructor that receives the
 * mask. That constructor is cached for later reads. toJson writes all nine names in declaration
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OtdrPuntoUbicadoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OtdrPuntoUbicadoDto>() {

    /**
     * Indexes 0 to 8 follow this order and map to mask bits 0 to 8. A new key therefore needs its
     * own index, branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "fuera",
        "lat",
        "lon",
        "texto",
        "m_fibra",
        "cable_hilo",
        "guarda",
        "coordenadas",
        "globo",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "fuera")

    /**
     * This adapter is shared by lat, lon and m_fibra. The string adapter below serves texto,
     * cable_hilo, guarda and coordenadas.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "texto")

    /**
     * The nested globo object is read and written entirely by this delegate, including a null
     * value.
     */
    private val nullableOtdrGloboDtoAdapter: JsonAdapter<OtdrGloboDto?> =
        moshi.adapter(OtdrGloboDto::class.java, emptySet(), "globo")

    /**
     * Set on the first read that lacks a key and reused after that. Volatile makes the stored
     * reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<OtdrPuntoUbicadoDto>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("OtdrPuntoUbicadoDto").append(')')
    }

    @Suppress("UsePropertyAccessSyntax")
    override fun fromJson(reader: JsonReader): OtdrPuntoUbicadoDto {
        var fuera: Boolean? = null
        var lat: Double? = null
        var lon: Double? = null
        var texto: String? = null
        var m_fibra: Double? = null
        var cable_hilo: String? = null
        var guarda: String? = null
        var coordenadas: String? = null
        var globo: OtdrGloboDto? = null
        // Bit n is cleared when the key at index n appears, even with a null value. A repeated key
        // overwrites the earlier value, and its bit is already clear.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fuera = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    texto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    m_fibra = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    cable_hilo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    guarda = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    coordenadas = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    globo = nullableOtdrGloboDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // Unrecognised keys and their values, including nested structures, are
                    // consumed and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is the mask once all nine bits are cleared. For JSON with only fuera and
        // globo, the mask becomes 0xfffffefe (bits 0 and 8 cleared), so this branch is skipped.
        return if (mask0 == 0xfffffe00.toInt()) {
            OtdrPuntoUbicadoDto(
                fuera = fuera,
                lat = lat,
                lon = lon,
                texto = texto,
                m_fibra = m_fibra,
                cable_hilo = cable_hilo,
                guarda = guarda,
                coordenadas = coordenadas,
                globo = globo,
            )
        } else {
            // The constructor takes the nine properties, then the int mask, then a marker
            // argument. Bits still set in the mask make it use the declared null defaults for the
            // missing keys.
            val localConstructor: Constructor<OtdrPuntoUbicadoDto> =
                this.constructorRef ?:
                    OtdrPuntoUbicadoDto::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, String::class.java, Double::class.javaObjectType, String::class.java, String::class.java, String::class.java, OtdrGloboDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(fuera, lat, lon, texto, m_fibra, cable_hilo, guarda, coordenadas, globo, mask0, /*DefaultConstructorMarker*/null)
        }
    }

    /**
     * Throws on null instead of writing it; nullSafe() must wrap the adapter to accept nulls.
     */
    override fun toJson(writer: JsonWriter, value: OtdrPuntoUbicadoDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fuera")
        nullableBooleanAdapter.toJson(writer, value.fuera)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value.lon)
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value.texto)
        writer.name("m_fibra")
        nullableDoubleAdapter.toJson(writer, value.m_fibra)
        writer.name("cable_hilo")
        nullableStringAdapter.toJson(writer, value.cable_hilo)
        writer.name("guarda")
        nullableStringAdapter.toJson(writer, value.guarda)
        writer.name("coordenadas")
        nullableStringAdapter.toJson(writer, value.coordenadas)
        writer.name("globo")
        // Null property values go to the delegate adapters and the writer, which decide how a null
        // appears.
        nullableOtdrGloboDtoAdapter.toJson(writer, value.globo)
        writer.endObject()
    }
}
