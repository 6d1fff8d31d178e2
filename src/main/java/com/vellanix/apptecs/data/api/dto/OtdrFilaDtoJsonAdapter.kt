/*
 * Converts OtdrFilaDto to and from a JSON object with the keys clase, nombre, metros, perdida and
 * nota, using one shared nullable String adapter for all five. fromJson reads the object once,
 * storing each known value and clearing that key's bit in a mask. The mask then decides between a
 * direct constructor call and a reflective call to the defaults constructor. The cached
 * constructor is the only state kept between calls.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OtdrFilaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OtdrFilaDto>() {
    /**
     * The order of these keys sets the indexes 0 to 4 that selectName returns and the when
     * branches test. Names must match exactly, so any other spelling gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("clase", "nombre", "metros", "perdida", "nota")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "clase")

    @Volatile
    private var constructorRef: Constructor<OtdrFilaDto>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("OtdrFilaDto").append(')')
    }

    override fun fromJson(reader: JsonReader): OtdrFilaDto = reader.run {
        var clase: String? = null
        var nombre: String? = null
        var metros: String? = null
        var perdida: String? = null
        var nota: String? = null
        // Starts with every bit set, and each key that is read clears its own bit. A bit still set
        // later tells the constructor to use that parameter's default. A key present with a JSON
        // null still clears its bit.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    clase = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    nombre = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    metros = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    perdida = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    nota = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // True only when bits 0 to 4 are all cleared, meaning all five keys appeared. With only
        // clase and metros present the mask is 0xFFFFFFFA, so the reflective path runs. If a key
        // repeats, the later value overwrites the earlier one.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            return@run OtdrFilaDto(
                clase = clase,
                nombre = nombre,
                metros = metros,
                perdida = perdida,
                nota = nota
            )
        }
        // The constructor is looked up on first need and kept in a volatile field. Two threads may
        // each look it up, which only repeats the lookup.
        val localConstructor: Constructor<OtdrFilaDto> = this@OtdrFilaDtoJsonAdapter.constructorRef ?:
            OtdrFilaDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@OtdrFilaDtoJsonAdapter.constructorRef = it }
        localConstructor.newInstance(
            clase,
            nombre,
            metros,
            perdida,
            nota,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OtdrFilaDto?): Unit {
        // Throws on a null value; callers that must write null wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("clase")
        nullableStringAdapter.toJson(writer, value_.clase)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("metros")
        nullableStringAdapter.toJson(writer, value_.metros)
        writer.name("perdida")
        nullableStringAdapter.toJson(writer, value_.perdida)
        writer.name("nota")
        nullableStringAdapter.toJson(writer, value_.nota)
        writer.endObject()
    }
}
