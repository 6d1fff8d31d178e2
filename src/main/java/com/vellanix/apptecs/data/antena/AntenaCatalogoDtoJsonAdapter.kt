/*
 * Reads and writes AntenaCatalogoDto as a JSON object with Moshi. The constructor gets one
 * delegate adapter per value type from the given Moshi instance, and both fromJson and toJson pass
 * each field through those delegates. fromJson matches each key against a fixed options table and
 * fills local variables that start as null. It builds the data class once the object closes.
 * toJson writes the six keys in a fixed order. The adapter's fields are set only at construction.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AntenaCatalogoDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AntenaCatalogoDto>() {

    /**
     * The position of each name here is the index that selectName returns, so the when branches in
     * fromJson depend on this order. Reordering one without the other sends values to the wrong
     * field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok", "version", "generado", "scan_list", "sectores", "modelos_cpe"
    )

    /**
     * The boxed Boolean class lets a JSON null be read as a null value instead of being rejected
     * as a primitive. The last argument only names the field in Moshi's error messages.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    /**
     * This one string adapter serves version, generado and scan_list alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "version")

    private val nullableListOfAntenaSectorDtoAdapter: JsonAdapter<List<AntenaSectorDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AntenaSectorDto::class.java),
            emptySet(),
            "sectores"
        )

    private val nullableListOfAntenaModeloDtoAdapter: JsonAdapter<List<AntenaModeloDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AntenaModeloDto::class.java),
            emptySet(),
            "modelos_cpe"
        )

    /**
     * The capacity 39 is the exact output length: 21 characters for the prefix, 17 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AntenaCatalogoDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AntenaCatalogoDto {
        var ok: Boolean? = null
        var version: String? = null
        var generado: String? = null
        var scan_list: String? = null
        var sectores: List<AntenaSectorDto>? = null
        var modelos_cpe: List<AntenaModeloDto>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options yields -1 and is skipped along with its value. A key seen twice
            // keeps its last value, and a key never seen leaves its field null.
            when (reader.selectName(options)) {
                0 -> ok = nullableBooleanAdapter.fromJson(reader)
                1 -> version = nullableStringAdapter.fromJson(reader)
                2 -> generado = nullableStringAdapter.fromJson(reader)
                3 -> scan_list = nullableStringAdapter.fromJson(reader)
                4 -> sectores = nullableListOfAntenaSectorDtoAdapter.fromJson(reader)
                5 -> modelos_cpe = nullableListOfAntenaModeloDtoAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AntenaCatalogoDto(
            ok = ok,
            version = version,
            generado = generado,
            scan_list = scan_list,
            sectores = sectores,
            modelos_cpe = modelos_cpe
        )
    }

    /**
     * A null value throws instead of writing null. A null field still has its name written, so
     * whether it appears in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AntenaCatalogoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("generado")
        nullableStringAdapter.toJson(writer, value_.generado)
        writer.name("scan_list")
        nullableStringAdapter.toJson(writer, value_.scan_list)
        writer.name("sectores")
        nullableListOfAntenaSectorDtoAdapter.toJson(writer, value_.sectores)
        writer.name("modelos_cpe")
        nullableListOfAntenaModeloDtoAdapter.toJson(writer, value_.modelos_cpe)
        writer.endObject()
    }
}
