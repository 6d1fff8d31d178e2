/*
 * Converts LlamarAudioResponse to and from JSON with Moshi. fromJson reads the object key by key
 * into locals through the options table and builds the response once the object closes. toJson
 * writes all six keys in a fixed order. Only ok is required: a missing or null ok throws, while
 * the other five keys may be absent or null and simply stay null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LlamarAudioResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LlamarAudioResponse>() {
    /**
     * The index of each name here must match the branches in fromJson, so ok is 0 and enviados is
     * 5; reordering one without the other puts values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "mensaje", "cliente",
        "tipo_audio", "telefonos_totales", "enviados")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    /**
     * Both String fields share this adapter and both Int fields share the Int one; the name passed
     * in is used only to label errors.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mensaje")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "telefonos_totales")

    /**
     * 41 is the exact length of the resulting text, so the builder never has to grow.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("LlamarAudioResponse").append(')') }

    override fun fromJson(reader: JsonReader): LlamarAudioResponse {
        var ok: Boolean? = null
        var mensaje: String? = null
        var cliente: String? = null
        var tipoAudio: String? = null
        var telefonosTotales: Int? = null
        var enviados: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for ok fails here rather than defaulting, because the response needs
                // a non-null Boolean.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                    reader)
                // For the nullable fields, an explicit null and an absent key both end as null.
                1 -> mensaje = nullableStringAdapter.fromJson(reader)
                2 -> cliente = nullableStringAdapter.fromJson(reader)
                3 -> tipoAudio = nullableStringAdapter.fromJson(reader)
                4 -> telefonosTotales = nullableIntAdapter.fromJson(reader)
                5 -> enviados = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Keys the response does not know are consumed and dropped, so extra fields
                    // from the server still parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, its last value wins, because each branch overwrites the local.
        return LlamarAudioResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            mensaje = mensaje,
            cliente = cliente,
            tipo_audio = tipoAudio,
            telefonos_totales = telefonosTotales,
            enviados = enviados,
        )
    }

    override fun toJson(writer: JsonWriter, value: LlamarAudioResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        // Null fields are still named here; whether they reach the output as null or are left out
        // depends on the writer's serializeNulls setting.
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value.mensaje)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value.cliente)
        writer.name("tipo_audio")
        nullableStringAdapter.toJson(writer, value.tipo_audio)
        writer.name("telefonos_totales")
        nullableIntAdapter.toJson(writer, value.telefonos_totales)
        writer.name("enviados")
        nullableIntAdapter.toJson(writer, value.enviados)
        writer.endObject()
    }
}
