/*
 * Converts ReportesAuxObject to and from a JSON object with Moshi, using one child adapter per
 * field type that is looked up once at construction. Reading walks the object's keys, matches each
 * against the options table by index, stores the value in a local variable, and then builds the
 * object. It fails if a required field is absent or null. Writing emits all five keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ReportesAuxObjectJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportesAuxObject>() {
    /**
     * The order of these names must match the indices in fromJson's when branches: index 0 is
     * auxiliar and index 4 is reportes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("auxiliar",
        "readonly",
        "responsable",
        "id_responsable",
        "reportes")

    /**
     * auxiliar and readonly share this adapter, and fromJson turns any null it yields into an
     * unexpectedNull error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "auxiliar")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "responsable")

    /**
     * The boxed Int type lets a JSON null come back as a Kotlin null for id_responsable instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id_responsable")

    /**
     * The parameterized List type makes each array element decode as a ReporteDto.
     */
    private val listOfReporteDtoAdapter: JsonAdapter<List<ReporteDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ReporteDto::class.java),
        emptySet(), "reportes")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ReportesAuxObject")
        append(')')
    }

    /**
     * auxiliar, readonly and reportes must be present and non-null, while responsable and
     * id_responsable stay null when missing. If a key appears twice, the later value overwrites
     * the earlier one.
     */
    override fun fromJson(reader: JsonReader): ReportesAuxObject {
        var auxiliar: Boolean? = null
        var readonly: Boolean? = null
        var responsable: String? = null
        var id_responsable: Int? = null
        var reportes: List<ReporteDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> auxiliar = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auxiliar",
                        "auxiliar", reader)
                1 -> readonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readonly",
                        "readonly", reader)
                2 -> responsable = nullableStringAdapter.fromJson(reader)
                3 -> id_responsable = nullableIntAdapter.fromJson(reader)
                4 -> reportes = listOfReporteDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("reportes", "reportes", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing required key is only reported here, after the whole object has been consumed;
        // for example {"auxiliar":true,"reportes":[]} throws for readonly.
        return ReportesAuxObject(
            auxiliar = auxiliar ?: throw Util.missingProperty("auxiliar", "auxiliar", reader),
            readonly = readonly ?: throw Util.missingProperty("readonly", "readonly", reader),
            responsable = responsable,
            id_responsable = id_responsable,
            reportes = reportes ?: throw Util.missingProperty("reportes", "reportes", reader)
        )
    }

    /**
     * Keys are written in the same order as options, and the nullable fields are passed to their
     * adapters even when null.
     */
    override fun toJson(writer: JsonWriter, value_: ReportesAuxObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("auxiliar")
        booleanAdapter.toJson(writer, value_.auxiliar)
        writer.name("readonly")
        booleanAdapter.toJson(writer, value_.readonly)
        writer.name("responsable")
        nullableStringAdapter.toJson(writer, value_.responsable)
        writer.name("id_responsable")
        nullableIntAdapter.toJson(writer, value_.id_responsable)
        writer.name("reportes")
        listOfReporteDtoAdapter.toJson(writer, value_.reportes)
        writer.endObject()
    }
}
