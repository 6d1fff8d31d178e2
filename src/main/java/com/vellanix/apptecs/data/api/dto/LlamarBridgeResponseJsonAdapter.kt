/*
 * Converts LlamarBridgeResponse objects to and from JSON with Moshi. fromJson walks the object
 * once, uses the options table to map each key to a branch, and keeps each value in a local
 * variable. Only after endObject does it check that ok arrived and build the response. toJson
 * writes all seven keys in one fixed order. The member adapters are obtained from the Moshi
 * instance once, in the constructor, and reused on every call.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LlamarBridgeResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LlamarBridgeResponse>() {
    /**
     * Position in this list is the index selectName returns ("ok" is 0, "action_id" is 6), so
     * reordering it without changing the when branches puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "mensaje",
        "cliente",
        "numeros",
        "total_numeros",
        "folio",
        "action_id"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    /**
     * This one adapter serves mensaje, cliente, folio and action_id alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mensaje")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "numeros")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "total_numeros")

    /**
     * The capacity 42 is the exact length of the result: 21 characters of prefix, 20 for the class
     * name and one closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("LlamarBridgeResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LlamarBridgeResponse {
        var ok: Boolean? = null
        var mensaje: String? = null
        var cliente: String? = null
        var numeros: List<String>? = null
        var totalNumeros: Int? = null
        var folio: String? = null
        var actionId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch overwrites its local, so a key that appears twice keeps its last value.
            when (reader.selectName(options)) {
                // Unlike the other fields, ok may not be null here, because the response needs a
                // non-null Boolean.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok",
                        "ok", reader)
                1 -> mensaje = nullableStringAdapter.fromJson(reader)
                2 -> cliente = nullableStringAdapter.fromJson(reader)
                3 -> numeros = nullableListOfStringAdapter.fromJson(reader)
                4 -> totalNumeros = nullableIntAdapter.fromJson(reader)
                5 -> folio = nullableStringAdapter.fromJson(reader)
                6 -> actionId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing ok fails with missingProperty, while absent optional fields simply stay null.
        return LlamarBridgeResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            mensaje = mensaje,
            cliente = cliente,
            numeros = numeros,
            total_numeros = totalNumeros,
            folio = folio,
            action_id = actionId,
        )
    }

    override fun toJson(writer: JsonWriter, value_: LlamarBridgeResponse?) {
        // This adapter refuses null input; callers that need to write null wrap it with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value_.mensaje)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value_.cliente)
        writer.name("numeros")
        nullableListOfStringAdapter.toJson(writer, value_.numeros)
        writer.name("total_numeros")
        nullableIntAdapter.toJson(writer, value_.total_numeros)
        writer.name("folio")
        nullableStringAdapter.toJson(writer, value_.folio)
        writer.name("action_id")
        nullableStringAdapter.toJson(writer, value_.action_id)
        writer.endObject()
    }
}
