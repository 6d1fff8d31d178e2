/*
 * Reads and writes CambiarNapResponse as a JSON object in which only ok must be present and
 * non-null. fromJson collects each of the six keys into a local variable by its index in options,
 * skips unknown keys and builds the response after endObject. Any optional key that is absent
 * stays null. toJson always writes all six names in the same order, sharing one boolean, one
 * nullable Int and one nullable String adapter across the fields.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adaptador JSON para CambiarNapResponse.
 * "ok" es obligatorio; el resto de campos admite null.
 */
class CambiarNapResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CambiarNapResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "ok",
            "nap_anterior",
            "nap_nueva_id",
            "nap_nueva_codigo",
            "disp",
            "ptos"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    /**
     * Uses the boxed Integer type, so a JSON null reads as null instead of failing. The same
     * adapter serves nap_anterior, nap_nueva_id, disp and ptos.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "nap_anterior")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nap_nueva_codigo")

    override fun toString(): String = "GeneratedJsonAdapter(CambiarNapResponse)"

    override fun fromJson(reader: JsonReader): CambiarNapResponse {

        // ok starts as null only to detect whether it is absent. If the key never appears,
        // missingProperty is thrown when the object is built.
        var ok: Boolean? = null
        var napAnterior: Int? = null
        var napNuevaId: Int? = null
        var napNuevaCodigo: String? = null
        var disp: Int? = null
        var ptos: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ok", "ok", reader)
                // These branches have no null check, so an explicit null and a missing key both
                // leave the field null and callers cannot tell the two apart.
                1 -> napAnterior = nullableIntAdapter.fromJson(reader)
                2 -> napNuevaId  = nullableIntAdapter.fromJson(reader)
                3 -> napNuevaCodigo = nullableStringAdapter.fromJson(reader)
                4 -> disp = nullableIntAdapter.fromJson(reader)
                5 -> ptos = nullableIntAdapter.fromJson(reader)
                -1 -> { // Propiedad desconocida → saltar
                    reader.skipName(); reader.skipValue()
                }
            }
        }
        reader.endObject()

        return CambiarNapResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            nap_anterior = napAnterior,
            nap_nueva_id = napNuevaId,
            nap_nueva_codigo = napNuevaCodigo,
            disp = disp,
            ptos = ptos
        )
    }

    override fun toJson(writer: JsonWriter, value: CambiarNapResponse?) {
        val v = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()

        writer.name("ok")
        booleanAdapter.toJson(writer, v.ok)

        writer.name("nap_anterior")
        nullableIntAdapter.toJson(writer, v.nap_anterior)

        writer.name("nap_nueva_id")
        nullableIntAdapter.toJson(writer, v.nap_nueva_id)

        writer.name("nap_nueva_codigo")
        nullableStringAdapter.toJson(writer, v.nap_nueva_codigo)

        writer.name("disp")
        nullableIntAdapter.toJson(writer, v.disp)

        writer.name("ptos")
        nullableIntAdapter.toJson(writer, v.ptos)

        writer.endObject()
    }
}
