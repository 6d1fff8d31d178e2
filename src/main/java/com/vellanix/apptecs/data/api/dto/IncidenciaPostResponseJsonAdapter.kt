/*
 * Converts IncidenciaPostResponse to and from a JSON object with keys ok, id, fotos, mensaje and
 * encolado, passing each value to a Moshi adapter built once in the constructor. fromJson records
 * which keys appeared in a bitmask. When any key is missing, it calls the class's default-argument
 * constructor, found by reflection and cached, so absent fields take that class's defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciaPostResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IncidenciaPostResponse>() {
    /**
     * The index order here is both the case number in fromJson and each field's bit in mask0, so
     * reordering these names breaks both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id", "fotos", "mensaje",
            "encolado")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "fotos")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "mensaje")

    @Volatile
    private var constructorRef: Constructor<IncidenciaPostResponse>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("IncidenciaPostResponse").append(')') }

    override fun fromJson(reader: JsonReader): IncidenciaPostResponse {
        var ok: Boolean? = false
        var id: Int? = null
        var fotos: Int? = 0
        var mensaje: String? = null
        var encolado: Boolean? = false
        // All bits start set, and each key read clears its own bit (ok 1, id 2, fotos 4, mensaje
        // 8, encolado 16), so bits still set mark absent keys.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key is skipped, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for ok, fotos or encolado throws JsonDataException naming the
                    // key, while id and mensaje accept null.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    fotos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fotos",
                            "fotos", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    mensaje = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    encolado = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encolado",
                            "encolado", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // Only when all five low bits are cleared, giving 0xffffffe0, was every key present, so
        // the ordinary constructor is used.
        if (mask0 == 0xffffffe0.toInt()) {
            return IncidenciaPostResponse(
                ok = ok!!,
                id = id,
                fotos = fotos!!,
                mensaje = mensaje,
                encolado = encolado!!
            )
        } else {
            // For example, with only ok and id present, mask0 is 0xfffffffc. Bits 4, 8 and 16 stay
            // set, so the constructor uses its own defaults for fotos, mensaje and encolado and
            // ignores the values passed for them.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<IncidenciaPostResponse> =
                this.constructorRef ?:
                IncidenciaPostResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Int::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                ok,
                id,
                fotos,
                mensaje,
                encolado,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: IncidenciaPostResponse?) {
        // A null value is rejected with NullPointerException instead of being written as JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are written in this fixed order on every call.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("fotos")
        intAdapter.toJson(writer, value_.fotos)
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value_.mensaje)
        writer.name("encolado")
        booleanAdapter.toJson(writer, value_.encolado)
        writer.endObject()
    }
}
