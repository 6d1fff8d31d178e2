/*
 * Converts DiagLeaseDto to and from a JSON object through Moshi, handing each field to a nullable
 * String, Long or Int adapter taken from the supplied Moshi instance. Reading matches each key
 * against a fixed options table and dispatches by index, so every field is optional and a missing
 * key leaves its property null. Writing emits all five names in a fixed order, and null values are
 * kept or dropped according to the writer's serializeNulls setting.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DiagLeaseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DiagLeaseDto>() {
    /**
     * The order here must match the when branches in fromJson: selectName returns 0 for framed_ip
     * through 4 for reconexiones_24h, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("framed_ip",
            "sesion_inicio", "uptime_sesion_sec", "trafico_bytes", "reconexiones_24h")

    /**
     * Shared by both String fields, framed_ip and sesion_inicio.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "framed_ip")

    /**
     * Serves both Long fields, uptime_sesion_sec and trafico_bytes; javaObjectType asks for the
     * boxed Long so a JSON null can come back as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "uptime_sesion_sec")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "reconexiones_24h")

    /**
     * The capacity of 34 equals the length of the resulting text, so the builder never has to
     * grow.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("DiagLeaseDto").append(')') }

    /**
     * Every local starts at null, so a key absent from the JSON leaves its property null; a
     * repeated key overwrites the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): DiagLeaseDto {
        var framed_ip: String? = null
        var sesion_inicio: String? = null
        var uptime_sesion_sec: Long? = null
        var trafico_bytes: Long? = null
        var reconexiones_24h: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> framed_ip = nullableStringAdapter.fromJson(reader)
                1 -> sesion_inicio = nullableStringAdapter.fromJson(reader)
                2 -> uptime_sesion_sec = nullableLongAdapter.fromJson(reader)
                3 -> trafico_bytes = nullableLongAdapter.fromJson(reader)
                4 -> reconexiones_24h = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested objects and arrays included,
                    // which leaves the reader on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiagLeaseDto(
            framed_ip = framed_ip,
            sesion_inicio = sesion_inicio,
            uptime_sesion_sec = uptime_sesion_sec,
            trafico_bytes = trafico_bytes,
            reconexiones_24h = reconexiones_24h,
        )
    }

    /**
     * A null value is rejected outright; callers that need null output must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DiagLeaseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are written even when their values are null; with serializeNulls off, the
        // writer drops a name together with its null value.
        writer.beginObject()
        writer.name("framed_ip")
        nullableStringAdapter.toJson(writer, value_.framed_ip)
        writer.name("sesion_inicio")
        nullableStringAdapter.toJson(writer, value_.sesion_inicio)
        writer.name("uptime_sesion_sec")
        nullableLongAdapter.toJson(writer, value_.uptime_sesion_sec)
        writer.name("trafico_bytes")
        nullableLongAdapter.toJson(writer, value_.trafico_bytes)
        writer.name("reconexiones_24h")
        nullableIntAdapter.toJson(writer, value_.reconexiones_24h)
        writer.endObject()
    }
}
