/*
 * Converts SolicitarCorteResponse to and from JSON with Moshi, reading the keys ok, id_corte,
 * folio, monto and n_pagos. The ok flag goes through a non-null Boolean adapter and is the one
 * required property. The other four use nullable Int, String and Double adapters and stay null
 * when absent. Since no property has a default, reading always ends in a direct constructor call
 * with no mask or reflection. Writing emits all five keys in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SolicitarCorteResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SolicitarCorteResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_corte", "folio",
            "monto", "n_pagos")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id_corte")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "folio")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "monto")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SolicitarCorteResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SolicitarCorteResponse {
        // ok is boxed so that null can mean the key has not been seen yet, which the constructor
        // call below checks.
        var ok: Boolean? = null
        var id_corte: Int? = null
        var folio: String? = null
        var monto: Double? = null
        var n_pagos: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    ok = this.booleanAdapter.fromJson(reader)
                    // An explicit "ok": null fails here with unexpectedNull, while a missing ok
                    // key fails after the loop with missingProperty.
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> id_corte = this.nullableIntAdapter.fromJson(reader)
                2 -> folio = this.nullableStringAdapter.fromJson(reader)
                3 -> monto = this.nullableDoubleAdapter.fromJson(reader)
                // n_pagos shares the Int adapter built for id_corte.
                4 -> n_pagos = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"ok":true,"folio":"A"} gives ok true, folio "A", and null for id_corte,
        // monto and n_pagos.
        return SolicitarCorteResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id_corte = id_corte,
            folio = folio,
            monto = monto,
            n_pagos = n_pagos,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SolicitarCorteResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        this.booleanAdapter.toJson(writer, value_.ok)
        writer.name("id_corte")
        this.nullableIntAdapter.toJson(writer, value_.id_corte)
        writer.name("folio")
        this.nullableStringAdapter.toJson(writer, value_.folio)
        writer.name("monto")
        this.nullableDoubleAdapter.toJson(writer, value_.monto)
        writer.name("n_pagos")
        this.nullableIntAdapter.toJson(writer, value_.n_pagos)
        writer.endObject()
    }
}
