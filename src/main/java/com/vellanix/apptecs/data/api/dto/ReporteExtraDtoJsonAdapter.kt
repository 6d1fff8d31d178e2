/*
 * Reads and writes ReporteExtraDto as JSON for Moshi without reflection. fromJson walks the object
 * once. It matches each name against options by index and decodes the value with one of four typed
 * adapters, which the constructor builds from the Moshi instance. Values go into local variables,
 * and the object is built only after endObject, so defaults and the required check apply to the
 * whole object. toJson writes the same eight names in the same order, using the same adapters.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReporteExtraDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReporteExtraDto>() {
    /** El orden de los nombres es el de los índices de fromJson. */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "titulo_trabajo",
        "familia",
        "primera_llegada",
        "atrasado",
        "te_falta",
        "pasos_hechos",
        "pasos_total")

    /**
     * Non-null Int adapter, used only for id.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "titulo_trabajo")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "atrasado")

    /**
     * javaObjectType asks Moshi for the boxed Integer adapter, which reads a JSON null as null.
     * pasos_hechos and pasos_total share this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "pasos_hechos")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ReporteExtraDto")
        append(')')
    }

    /**
     * id es obligatorio. Los demás toman el valor por defecto de la clase si faltan; atrasado no
     * admite null explícito.
     */
    override fun fromJson(reader: JsonReader): ReporteExtraDto {
        // Each local starts as null, meaning the key has not been seen yet. If a key appears twice
        // in the input, the later value overwrites the earlier one, so the last occurrence wins.
        var id: Int? = null
        var titulo_trabajo: String? = null
        var familia: String? = null
        var primera_llegada: String? = null
        var atrasado: Boolean? = null
        var te_falta: String? = null
        var pasos_hechos: Int? = null
        var pasos_total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> titulo_trabajo = nullableStringAdapter.fromJson(reader)
                2 -> familia = nullableStringAdapter.fromJson(reader)
                3 -> primera_llegada = nullableStringAdapter.fromJson(reader)
                // An explicit null is rejected, but an absent key is not. {"id":5,"atrasado":null}
                // throws, while {"id":5} yields atrasado = false.
                4 -> atrasado = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("atrasado",
                        "atrasado", reader)
                5 -> te_falta = nullableStringAdapter.fromJson(reader)
                6 -> pasos_hechos = nullableIntAdapter.fromJson(reader)
                7 -> pasos_total = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue together consume both halves of the unknown entry, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id throws here, after the whole object has been read. Every other field stays
        // null, or false for atrasado, when absent.
        return ReporteExtraDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            titulo_trabajo = titulo_trabajo,
            familia = familia,
            primera_llegada = primera_llegada,
            atrasado = atrasado ?: false,
            te_falta = te_falta,
            pasos_hechos = pasos_hechos,
            pasos_total = pasos_total
        )
    }

    /** Escribe los ocho nombres siempre; los null van como null de JSON. */
    override fun toJson(writer: JsonWriter, value_: ReporteExtraDto?) {
        // Null is refused rather than written as a JSON null, so a nullable ReporteExtraDto has to
        // go through the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("titulo_trabajo")
        nullableStringAdapter.toJson(writer, value_.titulo_trabajo)
        writer.name("familia")
        nullableStringAdapter.toJson(writer, value_.familia)
        writer.name("primera_llegada")
        nullableStringAdapter.toJson(writer, value_.primera_llegada)
        writer.name("atrasado")
        booleanAdapter.toJson(writer, value_.atrasado)
        writer.name("te_falta")
        nullableStringAdapter.toJson(writer, value_.te_falta)
        writer.name("pasos_hechos")
        nullableIntAdapter.toJson(writer, value_.pasos_hechos)
        writer.name("pasos_total")
        nullableIntAdapter.toJson(writer, value_.pasos_total)
        writer.endObject()
    }
}
