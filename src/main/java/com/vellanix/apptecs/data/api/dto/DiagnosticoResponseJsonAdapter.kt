/*
 * Converts DiagnosticoResponse to and from JSON with Moshi, handing each field to a per-type
 * adapter that the constructor resolves once. Reading matches each key against a fixed option list
 * by index, skips unknown keys, and fills locals that start as null. So for every field except ok,
 * a missing key and an explicit null give the same result. Writing emits all nine keys in one
 * fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class DiagnosticoResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiagnosticoResponse>() {
    /**
     * The order here must match the when branches in fromJson: selectName returns 0 for ok through
     * 8 for took_ms_total, and -1 for any name not in the list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_servicio",
        "tecnologia", "cpe_mac", "fibra", "rf", "red", "accion_sugerida", "took_ms_total")

    /**
     * The primitive type is requested because ok is a non-null Boolean, while the Int and String
     * fields below use object-type adapters that accept JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "ok")

    /**
     * Shared by id_servicio and took_ms_total; the name argument only labels the adapter in error
     * messages.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "id_servicio")

    /**
     * Shared by tecnologia and cpe_mac.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "tecnologia")

    private val nullableDiagFibraDtoAdapter: JsonAdapter<DiagFibraDto?> =
        moshi.adapter(DiagFibraDto::class.java, emptySet(), "fibra")

    private val nullableDiagRfDtoAdapter: JsonAdapter<DiagRfDto?> =
        moshi.adapter(DiagRfDto::class.java, emptySet(), "rf")

    private val nullableDiagRedDtoAdapter: JsonAdapter<DiagRedDto?> =
        moshi.adapter(DiagRedDto::class.java, emptySet(), "red")

    /**
     * The element type has to be given as a parameterized type because List::class.java alone
     * carries no String argument.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "accion_sugerida")

    public override fun toString(): String = "GeneratedJsonAdapter(DiagnosticoResponse)"

    public override fun fromJson(reader: JsonReader): DiagnosticoResponse {
        // Every local starts as null, so after the loop the code can tell whether the required ok
        // key was ever seen.
        var ok: Boolean? = null
        var id_servicio: Int? = null
        var tecnologia: String? = null
        var cpe_mac: String? = null
        var fibra: DiagFibraDto? = null
        var rf: DiagRfDto? = null
        var red: DiagRedDto? = null
        var accion_sugerida: List<String>? = null
        var took_ms_total: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Example: for {"ok":true,"x":1}, ok takes branch 0, x returns -1 and is skipped, and
            // the other eight fields stay null.
            when (reader.selectName(options)) {
                // An explicit JSON null for ok fails here with unexpectedNull, which is separate
                // from the missing-key error raised after the loop.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok",
                        "ok", reader)

                1 -> id_servicio = nullableIntAdapter.fromJson(reader)

                2 -> tecnologia = nullableStringAdapter.fromJson(reader)

                3 -> cpe_mac = nullableStringAdapter.fromJson(reader)

                4 -> fibra = nullableDiagFibraDtoAdapter.fromJson(reader)

                5 -> rf = nullableDiagRfDtoAdapter.fromJson(reader)

                6 -> red = nullableDiagRedDtoAdapter.fromJson(reader)

                7 -> accion_sugerida = nullableListOfStringAdapter.fromJson(reader)

                8 -> took_ms_total = nullableIntAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be skipped so the reader is left at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, since each branch overwrites its local; only ok
        // raises missingProperty when it is absent.
        return DiagnosticoResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id_servicio = id_servicio,
            tecnologia = tecnologia,
            cpe_mac = cpe_mac,
            fibra = fibra,
            rf = rf,
            red = red,
            accion_sugerida = accion_sugerida,
            took_ms_total = took_ms_total,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: DiagnosticoResponse?) {
        // A null argument throws instead of writing JSON null, so callers that need null output
        // must wrap the adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null optional fields are still passed to their adapters, so whether they appear in the
        // output depends on the writer's serializeNulls setting.
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("tecnologia")
        nullableStringAdapter.toJson(writer, value_.tecnologia)
        writer.name("cpe_mac")
        nullableStringAdapter.toJson(writer, value_.cpe_mac)
        writer.name("fibra")
        nullableDiagFibraDtoAdapter.toJson(writer, value_.fibra)
        writer.name("rf")
        nullableDiagRfDtoAdapter.toJson(writer, value_.rf)
        writer.name("red")
        nullableDiagRedDtoAdapter.toJson(writer, value_.red)
        writer.name("accion_sugerida")
        nullableListOfStringAdapter.toJson(writer, value_.accion_sugerida)
        writer.name("took_ms_total")
        nullableIntAdapter.toJson(writer, value_.took_ms_total)
        writer.endObject()
    }
}
