/*
 * Converts the four-property point object to and from a JSON object keyed tipo, texto, lat and
 * lon. fromJson reads the keys into locals and tracks in a bit mask which keys appeared; the mask
 * decides how the object is built. toJson writes the same names in fixed order. One string adapter
 * and one double adapter each serve two properties.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OtdrPuntoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OtdrPuntoDto>() {

    /**
     * The position of each name sets the index selectName returns, 0 to 3, and that index picks
     * the mask bit the branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tipo",
        "texto",
        "lat",
        "lon",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tipo")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    /**
     * The lookup runs the first time a key is missing and the result is reused afterwards. A race
     * between threads only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<OtdrPuntoDto>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("OtdrPuntoDto").append(')')
    }

    @Suppress("UsePropertyAccessSyntax")
    override fun fromJson(reader: JsonReader): OtdrPuntoDto {
        var tipo: String? = null
        var texto: String? = null
        var lat: Double? = null
        var lon: Double? = null
        // All bits start set: bit 0 is tipo, bit 1 texto, bit 2 lat and bit 3 lon. A key that is
        // present clears its bit even when its value is null, so an explicit null is kept instead
        // of being replaced by a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    texto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, nested ones included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means all four keys appeared. If only lat and lon appear, the mask is
        // 0xfffffff3. Bits 0 and 1 stay set, so the reflective constructor applies the class
        // defaults to tipo and texto.
        return if (mask0 == 0xfffffff0.toInt()) {
            OtdrPuntoDto(tipo, texto, lat, lon)
        } else {
            val localConstructor: Constructor<OtdrPuntoDto> =
                this.constructorRef ?:
                    OtdrPuntoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(tipo, texto, lat, lon, mask0, /*DefaultConstructorMarker*/null)
        }
    }

    /**
     * A null value throws here; nullSafe() must wrap the adapter to write nulls.
     */
    override fun toJson(writer: JsonWriter, value: OtdrPuntoDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value.tipo)
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value.texto)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value.lon)
        writer.endObject()
    }
}
