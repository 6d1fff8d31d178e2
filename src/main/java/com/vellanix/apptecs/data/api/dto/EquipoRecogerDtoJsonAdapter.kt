/*
 * Converts between JSON objects and EquipoRecogerDto through Moshi, reading the keys "nombre" and
 * "serie_fin" as nullable strings. fromJson walks the object once and records in a bitmask which
 * keys were present. When both keys appeared it calls the constructor directly; otherwise it uses
 * a cached reflective constructor so that absent fields take their defaults. toJson writes both
 * keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EquipoRecogerDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EquipoRecogerDto>() {

    /**
     * selectName returns the index of the key in this list, so cases 0 and 1 in fromJson must stay
     * aligned with this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "nombre",
        "serie_fin",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "nombre")

    @Volatile
    private var constructorRef: Constructor<EquipoRecogerDto>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("EquipoRecogerDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EquipoRecogerDto {
        var localReader: JsonReader = reader
        localReader.beginObject()
        var nombre: String? = null
        var serie_fin: String? = null
        // Every bit starts set, and each key that is seen clears its own bit: bit 0 for nombre and
        // bit 1 for serie_fin. A repeated key only overwrites the value.
        var mask0 = -1
        while (localReader.hasNext()) {
            when (localReader.selectName(options)) {
                0 -> {
                    nombre = nullableStringAdapter.fromJson(localReader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    serie_fin = nullableStringAdapter.fromJson(localReader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    localReader.skipName()
                    localReader.skipValue()
                }
            }
        }
        localReader.endObject()
        if (mask0 == 0xfffffffc.toInt()) {
            return EquipoRecogerDto(
                nombre = nombre,
                serie_fin = serie_fin,
            )
        }
        // Reached when a key was missing. For example, JSON with only nombre leaves mask0 at
        // 0xfffffffe, and passing that mask to the Kotlin default constructor leaves serie_fin at
        // its declared default.
        val localConstructor: Constructor<EquipoRecogerDto> = this.constructorRef ?:
        EquipoRecogerDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        return localConstructor.newInstance(nombre, serie_fin, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: EquipoRecogerDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("serie_fin")
        nullableStringAdapter.toJson(writer, value_.serie_fin)
        writer.endObject()
    }
}
