/*
 * Reads and writes RegistrarPagoResponse with Moshi, matching keys through the options table and
 * handing each value to a typed adapter. Only ok must be present and non-null. id_pago, monto and
 * medio stay null when they are absent or null, so the primary constructor is enough and no
 * presence mask is kept.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegistrarPagoResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegistrarPagoResponse>() {
    /**
     * Each name's position here is its case number in the when of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_pago", "monto",
            "medio")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    /**
     * Uses the boxed Int type so the adapter accepts a JSON null instead of failing as the
     * primitive adapter would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "id_pago")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "monto")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "medio")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RegistrarPagoResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RegistrarPagoResponse {
        var ok: Boolean? = null
        var id_pago: Int? = null
        var monto: Double? = null
        var medio: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null ok throws here, while an absent ok is reported later by missingProperty.
                0 -> ok = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("ok", "ok", reader)

                1 -> id_pago = nullableIntAdapter.fromJson(reader)
                2 -> monto = nullableDoubleAdapter.fromJson(reader)
                3 -> medio = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognised keys are skipped along with their values, so extra fields in
                    // the input do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegistrarPagoResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id_pago = id_pago,
            monto = monto,
            medio = medio,
        )
    }

    /**
     * All four keys are written in a fixed order; null fields are kept or dropped according to the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: RegistrarPagoResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.name("id_pago")
        nullableIntAdapter.toJson(writer, value.id_pago)
        writer.name("monto")
        nullableDoubleAdapter.toJson(writer, value.monto)
        writer.name("medio")
        nullableStringAdapter.toJson(writer, value.medio)
        writer.endObject()
    }
}
