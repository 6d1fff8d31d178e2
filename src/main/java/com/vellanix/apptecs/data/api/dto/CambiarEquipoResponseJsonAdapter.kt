/*
 * Converts between JSON objects and CambiarEquipoResponse, mapping its seven nullable properties
 * to keys of the same names. fromJson matches keys against a fixed options table, decodes each
 * value with an adapter shared by properties of the same type, and clears one mask bit per key
 * seen. With all seven present the constructor runs directly; otherwise a cached reflected
 * defaults constructor fills absent properties with the null defaults the data class declares.
 * toJson writes the seven keys back in table order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CambiarEquipoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CambiarEquipoResponse>() {
    /**
     * selectName returns a key's position in this list, and the branches and mask bits in fromJson
     * follow that position, so the three must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_reporte", "id_servicio",
            "mac", "retirados", "foto", "aviso")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id_reporte")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "mac")

    /**
     * Built from the parameterized List<String> type so each element is decoded as a string; the
     * reflected constructor lookup below can name only the erased List class.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "retirados")

    @Volatile
    private var constructorRef: Constructor<CambiarEquipoResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CambiarEquipoResponse").append(')') }

    override fun fromJson(reader: JsonReader): CambiarEquipoResponse {
        var ok: Boolean? = null
        var id_reporte: Int? = null
        var id_servicio: Int? = null
        var mac: String? = null
        var retirados: List<String>? = null
        var foto: String? = null
        var aviso: String? = null
        // Bit i stands for options index i and is cleared once that key is read, including when
        // its value is JSON null, which is then kept instead of a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    id_reporte = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    id_servicio = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    retirados = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    foto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    aviso = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seven cleared low bits give 0xffffff80. Example: a body holding only mac and foto clears
        // bits 3 and 5, leaving 0xffffffd7, so construction goes through reflection and the other
        // five properties get their null defaults.
        if (mask0 == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CambiarEquipoResponse(
                ok = ok,
                id_reporte = id_reporte,
                id_servicio = id_servicio,
                mac = mac,
                retirados = retirados,
                foto = foto,
                aviso = aviso
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<CambiarEquipoResponse> = this.constructorRef ?:
        (CambiarEquipoResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
        // The mask follows the seven values so that its set bits select defaults, and the trailing
        // null fills the marker parameter.
        return localConstructor.newInstance(
            ok,
            id_reporte,
            id_servicio,
            mac,
            retirados,
            foto,
            aviso,
            mask0,
            null
        )
    }

    /**
     * Rejects null instead of writing it; null properties go out as JSON null, subject to the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CambiarEquipoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("id_reporte")
        nullableIntAdapter.toJson(writer, value_.id_reporte)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("retirados")
        nullableListOfStringAdapter.toJson(writer, value_.retirados)
        writer.name("foto")
        nullableStringAdapter.toJson(writer, value_.foto)
        writer.name("aviso")
        nullableStringAdapter.toJson(writer, value_.aviso)
        writer.endObject()
    }
}
