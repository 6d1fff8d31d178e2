/*
 * Converts InstalacionOkResponse to and from JSON. Every property has a default, so fromJson
 * records in a bitmask which keys appeared. When all six were read, it calls the primary
 * constructor directly. Otherwise it calls a constructor that takes the mask and fills in defaults
 * for the absent keys; that constructor is looked up by reflection once and cached. toJson writes
 * all six keys in declaration order, and the string and int adapters are each shared by two
 * properties.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InstalacionOkResponseJsonAdapter(moshi: Moshi) : JsonAdapter<InstalacionOkResponse>() {

    @Suppress("UNCHECKED_CAST")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType as Class<Boolean>, emptySet(), "ok")
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mac")
    private val nullableIntAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "etiqueta")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "quitados")

    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok", "mac", "etiqueta", "id_servicio", "mensaje", "quitados",
    )

    @Volatile private var constructorRef: Constructor<InstalacionOkResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(InstalacionOkResponse)"

    override fun fromJson(reader: JsonReader): InstalacionOkResponse {
        // Each cleared bit marks a property read from JSON; set bits fall back to the default.
        var mask = -1
        // This starts at the declared default, but it is the mask, not this value, that decides
        // whether the default is used.
        var ok: Boolean = false
        var mac: String? = null
        var etiqueta: Int? = null
        var id_servicio: Int? = null
        var mensaje: String? = null
        var quitados: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Bit 1 belongs to ok, 2 to mac, 4 to etiqueta, 8 to id_servicio, 16 to mensaje
                // and 32 to quitados, and a JSON null for ok is rejected.
                0 -> { ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader); mask = mask and 1.inv() }
                1 -> { mac = nullableStringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { etiqueta = nullableIntAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { id_servicio = nullableIntAdapter.fromJson(reader); mask = mask and 8.inv() }
                4 -> { mensaje = nullableStringAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { quitados = nullableListOfStringAdapter.fromJson(reader); mask = mask and 32.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, so every key was present and no default is
        // needed.
        if (mask == -64) {
            @Suppress("UNCHECKED_CAST")
            return InstalacionOkResponse(
                ok = ok,
                mac = mac,
                etiqueta = etiqueta,
                id_servicio = id_servicio,
                mensaje = mensaje,
                quitados = quitados,
            )
        }
        // For example, {"ok":true,"mac":"x"} leaves mask = -1 & ~1 & ~2 = -4, so this path runs,
        // and the still-set bits 4 through 32 make etiqueta, id_servicio, mensaje and quitados
        // take their defaults. The signature looked up is the six property types followed by an
        // int mask and the marker type, matching the arguments passed below.
        @Suppress("UNCHECKED_CAST")
        val ctor = constructorRef ?: InstalacionOkResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // The trailing null fills the marker parameter.
        return ctor.newInstance(ok, mac, etiqueta, id_servicio, mensaje, quitados, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: InstalacionOkResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("etiqueta")
        nullableIntAdapter.toJson(writer, value_.etiqueta)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value_.mensaje)
        writer.name("quitados")
        nullableListOfStringAdapter.toJson(writer, value_.quitados)
        writer.endObject()
    }
}
