/*
 * Converts a MonitorResponse to and from JSON. The nested rf and fibra objects are handed to the
 * adapters Moshi supplies for MonitorRfDto and MonitorFibraDto, so each nested object follows its
 * own rules. fromJson buffers the six fields in local variables and builds the response once the
 * object closes; toJson writes the six keys in a fixed order. Only the top-level "ok" is required
 * here.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MonitorResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MonitorResponse>() {
    /**
     * The position of each name is its case index in fromJson, so this list and the when branches
     * must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
            "id_servicio", "tecnologia", "rf", "fibra", "took_ms_total")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    /**
     * Boxed Integer delegate shared by id_servicio and took_ms_total, so JSON null maps to null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "id_servicio")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "tecnologia")

    private val nullableMonitorRfDtoAdapter: JsonAdapter<MonitorRfDto?> =
            moshi.adapter(MonitorRfDto::class.java, emptySet(), "rf")

    /**
     * The fibra delegate comes from Moshi, so parsing the nested object follows that type's rules,
     * including its own required "ok".
     */
    private val nullableMonitorFibraDtoAdapter: JsonAdapter<MonitorFibraDto?> =
            moshi.adapter(MonitorFibraDto::class.java, emptySet(), "fibra")

    override fun toString(): String = "GeneratedJsonAdapter(MonitorResponse)"

    override fun fromJson(reader: JsonReader): MonitorResponse {
        // A local left null after the loop means its key was missing or explicitly null.
        var ok: Boolean? = null
        var idServicio: Int? = null
        var tecnologia: String? = null
        var rf: MonitorRfDto? = null
        var fibra: MonitorFibraDto? = null
        var tookMsTotal: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value also drops any nested content under an unknown key, so
                    // new server fields are ignored.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for ok fails here with the field named; absence is
                    // caught later by missingProperty.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> idServicio = nullableIntAdapter.fromJson(reader)
                2 -> tecnologia = nullableStringAdapter.fromJson(reader)
                3 -> rf = nullableMonitorRfDtoAdapter.fromJson(reader)
                // A fibra object whose own "ok" is missing makes the whole response fail, not just
                // this field.
                4 -> fibra = nullableMonitorFibraDtoAdapter.fromJson(reader)
                5 -> tookMsTotal = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Missing ok throws; the nested DTOs and the other fields stay null when they were not
        // sent.
        return MonitorResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id_servicio = idServicio,
            tecnologia = tecnologia,
            rf = rf,
            fibra = fibra,
            took_ms_total = tookMsTotal,
        )
    }

    override fun toJson(writer: JsonWriter, value_: MonitorResponse?) {
        if (value_ == null) {
            // Null is rejected at the top level; nested null rf or fibra values are passed to
            // their delegates instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("tecnologia")
        nullableStringAdapter.toJson(writer, value_.tecnologia)
        writer.name("rf")
        nullableMonitorRfDtoAdapter.toJson(writer, value_.rf)
        writer.name("fibra")
        // The nested DTO is written by its own adapter inside this object, between "rf" and
        // "took_ms_total".
        nullableMonitorFibraDtoAdapter.toJson(writer, value_.fibra)
        writer.name("took_ms_total")
        nullableIntAdapter.toJson(writer, value_.took_ms_total)
        writer.endObject()
    }
}
