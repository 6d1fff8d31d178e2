/*
 * Converts SoltadoDto to and from a JSON object with the keys hora and motivo, both through one
 * nullable String adapter. Reading clears a mask bit for each key seen. If both keys were present,
 * the primary constructor runs directly. Otherwise a mask-taking constructor is looked up by
 * reflection, cached in constructorRef, and supplies the defaults for the keys left out.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SoltadoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoltadoDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hora", "motivo")

    /**
     * This adapter is shared by hora and motivo; the "hora" name labels lookup errors and does not
     * limit where the adapter is used.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "hora")

    @Volatile
    private var constructorRef: Constructor<SoltadoDto>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SoltadoDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SoltadoDto {
        var hora: String? = null
        var motivo: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    hora = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    motivo = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffffc means bits 0 and 1 are both cleared. For example, {"hora":"x"}
        // leaves 0xfffffffe, so the reflective path runs and motivo gets its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return SoltadoDto(
                hora = hora,
                motivo = motivo,
            )
        }
        val cachedConstructor: Constructor<SoltadoDto>? = this.constructorRef
        val localConstructor: Constructor<SoltadoDto> = if (cachedConstructor == null) {
            SoltadoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        } else {
            cachedConstructor
        }
        // The trailing null fills the marker parameter that distinguishes this constructor from
        // the primary one.
        return localConstructor.newInstance(
            hora,
            motivo,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoltadoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hora")
        this.nullableStringAdapter.toJson(writer, value_.hora)
        writer.name("motivo")
        this.nullableStringAdapter.toJson(writer, value_.motivo)
        writer.endObject()
    }
}
