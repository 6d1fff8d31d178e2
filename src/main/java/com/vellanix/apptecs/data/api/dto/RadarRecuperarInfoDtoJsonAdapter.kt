/*
 * Moshi adapter that reads and writes RadarRecuperarInfoDto as a JSON object with four nullable
 * keys. fromJson matches each key against options and records in a bitmask which keys appeared. If
 * all four appeared it calls the primary constructor; otherwise it calls a defaults constructor
 * found by reflection and cached. toJson writes the four keys in a fixed order through the same
 * delegate adapters.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarRecuperarInfoDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarRecuperarInfoDto>() {
    /**
     * The order here fixes the selectName results 0 to 3 that fromJson switches on, so reordering
     * keys also means changing the when branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("permitido",
            "motivo", "red", "id_reporte")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "permitido")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "motivo")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "id_reporte")

    /**
     * Cached defaults constructor. Concurrent first calls may each look it up, which is harmless
     * because they store an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<RadarRecuperarInfoDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RadarRecuperarInfoDto)"

    override fun fromJson(reader: JsonReader): RadarRecuperarInfoDto {
        reader.beginObject()
        var permitido: Boolean? = null
        var motivo: String? = null
        var red: String? = null
        var id_reporte: Int? = null
        // Every bit starts set, and each key found clears its own bit (permitido bit 0, motivo 1,
        // red 2, id_reporte 3), so a bit still set later means that parameter should take its
        // default.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    permitido = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    motivo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    red = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    id_reporte = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unrecognised keys come back as -1, and they are consumed along with their
                    // value so the loop can move on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seeing all four keys clears exactly the low four bits. With only permitido and red
        // present the mask is 0xfffffffa, which fails this test and takes the reflective path with
        // bits 1 and 3 still set.
        if (mask == 0xfffffff0.toInt()) {
            return RadarRecuperarInfoDto(
                permitido = permitido,
                motivo = motivo,
                red = red,
                id_reporte = id_reporte
            )
        } else {
            // Some fields were absent: let the defaults constructor fill them in
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarRecuperarInfoDto> =
                    this.constructorRef ?: RadarRecuperarInfoDto::class.java.getDeclaredConstructor(java.lang.Boolean::class.java,
                        String::class.java, String::class.java, Integer::class.java, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Caching means later objects with missing keys skip the reflective lookup.
                this.constructorRef = it
            }
            // The mask tells the synthetic constructor which arguments to replace with defaults,
            // and the trailing null fills its marker parameter.
            return localConstructor.newInstance(
                permitido,
                motivo,
                red,
                id_reporte,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RadarRecuperarInfoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four keys are always emitted; a null field is written by its delegate adapter as a
        // JSON null.
        writer.name("permitido")
        nullableBooleanAdapter.toJson(writer, value_.permitido)
        writer.name("motivo")
        nullableStringAdapter.toJson(writer, value_.motivo)
        writer.name("red")
        nullableStringAdapter.toJson(writer, value_.red)
        writer.name("id_reporte")
        nullableIntAdapter.toJson(writer, value_.id_reporte)
        writer.endObject()
    }
}
