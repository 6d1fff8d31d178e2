/*
 * Converts AntenaSectorActualDto to and from a JSON object with one key per field. Reading matches
 * each key against the options list by position, hands the value to the nullable Int, String or
 * Double adapter, and builds the DTO only after the object closes. Keys that never appear leave
 * their local at null. Writing emits all six keys in a fixed order, with null field values passed
 * through to the value adapters. A null top-level value is rejected instead of written.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

// Adapter Moshi para AntenaSectorActualDto; todos los campos son opcionales.
class AntenaSectorActualDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AntenaSectorActualDto>() {
    /**
     * The order here fixes the indexes 0–5 that fromJson's when branches map to fields, so
     * reordering these names would put values into the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "id_sector","ap_nombre","ap_ip","signal_dbm","ccq","fecha"
    )
    /**
     * id_sector and signal_dbm share this adapter; javaObjectType asks Moshi for boxed Integer, so
     * JSON null can be read as a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id_sector")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ap_nombre")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "ccq")

    override fun toString(): String = "GeneratedJsonAdapter(AntenaSectorActualDto)"

    override fun fromJson(reader: JsonReader): AntenaSectorActualDto {
        reader.beginObject()
        var id_sector: Int? = null
        var ap_nombre: String? = null
        var ap_ip: String? = null
        var signal_dbm: Int? = null
        var ccq: Double? = null
        var fecha: String? = null
        // Example: {"ccq": 87.5, "x": 1} sets ccq to 87.5, skips "x" through the -1 branch, and
        // leaves the other five fields null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key simply overwrites the earlier value, so the last occurrence wins.
                0 -> id_sector = nullableIntAdapter.fromJson(reader)
                1 -> ap_nombre = nullableStringAdapter.fromJson(reader)
                2 -> ap_ip = nullableStringAdapter.fromJson(reader)
                3 -> signal_dbm = nullableIntAdapter.fromJson(reader)
                4 -> ccq = nullableDoubleAdapter.fromJson(reader)
                5 -> fecha = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return AntenaSectorActualDto(id_sector,ap_nombre,ap_ip,signal_dbm,ccq,fecha)
    }

    override fun toJson(writer: JsonWriter, value_: AntenaSectorActualDto?) {
        // Only non-null DTOs can be written; wrapping the adapter in nullSafe() makes it write
        // JSON null instead.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id_sector")
        nullableIntAdapter.toJson(writer, value_.id_sector)
        writer.name("ap_nombre")
        nullableStringAdapter.toJson(writer, value_.ap_nombre)
        writer.name("ap_ip")
        nullableStringAdapter.toJson(writer, value_.ap_ip)
        writer.name("signal_dbm")
        nullableIntAdapter.toJson(writer, value_.signal_dbm)
        writer.name("ccq")
        nullableDoubleAdapter.toJson(writer, value_.ccq)
        writer.name("fecha")
        nullableStringAdapter.toJson(writer, value_.fecha)
        writer.endObject()
    }
}
