/*
 * Converts between JSON objects and MapaTrayectoriaDto, whose three properties all have defaults.
 * fromJson clears one mask0 bit for each property it reads, then calls the constructor directly if
 * all three were present, or otherwise uses a cached reflective defaults constructor so that
 * absent ones take their declared defaults. toJson writes all three names in order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("REDUNDANT_VISIBILITY_MODIFIER", "DEPRECATION", "UNUSED_PARAMETER", "SUSPICIOUS_VARARG_PASS_AS_ARRAY_ELEMENT")
public class MapaTrayectoriaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MapaTrayectoriaDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("requerida", "ok", "motivo")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "requerida")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "motivo")

    @Volatile
    private var constructorRef: Constructor<MapaTrayectoriaDto>? = null

    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MapaTrayectoriaDto").append(')') }

    public override fun fromJson(reader: JsonReader): MapaTrayectoriaDto {
        // Starting at false keeps the later requerida!! from failing; when the name is absent, the
        // value actually used comes from the defaults constructor, not this initial value.
        var requerida: Boolean? = false
        var ok: Boolean? = null
        var motivo: String? = null
        reader.beginObject()
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here rather than falling back to false, because the
                    // property is a non-null Boolean.
                    requerida = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("requerida", "requerida", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    motivo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 0xfffffff8 has bits 0 to 2 cleared, so the direct path runs only when all three names
        // appeared; reading only ok gives 0xfffffffd and the reflective path.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MapaTrayectoriaDto(requerida!!, ok, motivo)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MapaTrayectoriaDto> = this.constructorRef ?:
                    MapaTrayectoriaDto::class.java.getDeclaredConstructor(
                        java.lang.Boolean.TYPE, java.lang.Boolean::class.java, String::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
                                it }
            // mask0 makes the defaults constructor substitute the declared default for each
            // parameter whose bit is still set, and null fills the trailing marker parameter.
            return localConstructor.newInstance(
                requerida,
                ok,
                motivo,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: MapaTrayectoriaDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("requerida")
        booleanAdapter.toJson(writer, value_.requerida)

        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)

        writer.name("motivo")
        nullableStringAdapter.toJson(writer, value_.motivo)

        writer.endObject()
    }
}
