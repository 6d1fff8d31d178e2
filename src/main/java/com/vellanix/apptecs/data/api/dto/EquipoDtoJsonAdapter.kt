/*
 * Converts EquipoDto to and from a JSON object keyed as in options. fromJson collects each key
 * into a local, skips unknown keys and builds the DTO only after the object closes. A missing or
 * null id, es_cpe or monitor raises an error, while absent text fields stay null. toJson writes
 * all ten keys in the same order. The three adapters are fetched once from the Moshi instance at
 * construction and reused on every call.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Adaptador Moshi para EquipoDto: id, es_cpe y monitor son obligatorios, el resto admite null.
public class EquipoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EquipoDto>() {
    /**
     * The index of each name here is what selectName returns and what the when branches below
     * match, so adding or moving a key means shifting both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "mac", "ip", "nombre", "observaciones", "modelo", "marca", "imagen_url", "es_cpe", "monitor"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * This one string adapter serves all seven text keys, not only mac.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mac")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "es_cpe")

    override fun toString(): String = "GeneratedJsonAdapter(EquipoDto)"

    override fun fromJson(reader: JsonReader): EquipoDto {
        reader.beginObject()
        var id: Int? = null
        var mac: String? = null
        var ip: String? = null
        var nombre: String? = null
        var observaciones: String? = null
        var modelo: String? = null
        var marca: String? = null
        var imagen_url: String? = null
        var es_cpe: Boolean? = null
        var monitor: Boolean? = null

        while (reader.hasNext()) {
            // Any key outside options comes back as -1 and is skipped together with its value.
            when (reader.selectName(options)) {
                // A JSON null for id is rejected here, while an absent id is only caught after the
                // loop; a repeated key overwrites the earlier value.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> mac = nullableStringAdapter.fromJson(reader)
                2 -> ip = nullableStringAdapter.fromJson(reader)
                3 -> nombre = nullableStringAdapter.fromJson(reader)
                4 -> observaciones = nullableStringAdapter.fromJson(reader)
                5 -> modelo = nullableStringAdapter.fromJson(reader)
                6 -> marca = nullableStringAdapter.fromJson(reader)
                7 -> imagen_url = nullableStringAdapter.fromJson(reader)
                8 -> es_cpe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("es_cpe", "es_cpe", reader)
                9 -> monitor = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("monitor", "monitor", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Required locals still null here never appeared in the object; for example
        // {"id":3,"es_cpe":true} leaves monitor null and throws missingProperty for monitor.
        return EquipoDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            mac = mac,
            ip = ip,
            nombre = nombre,
            observaciones = observaciones,
            modelo = modelo,
            marca = marca,
            imagen_url = imagen_url,
            es_cpe = es_cpe ?: throw Util.missingProperty("es_cpe", "es_cpe", reader),
            monitor = monitor ?: throw Util.missingProperty("monitor", "monitor", reader)
        )
    }

    /**
     * Null values inside the object go to the field adapters, and the writer's serializeNulls
     * setting decides whether they are emitted.
     */
    override fun toJson(writer: JsonWriter, value: EquipoDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value.mac)
        writer.name("ip")
        nullableStringAdapter.toJson(writer, value.ip)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value.nombre)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value.observaciones)
        writer.name("modelo")
        nullableStringAdapter.toJson(writer, value.modelo)
        writer.name("marca")
        nullableStringAdapter.toJson(writer, value.marca)
        writer.name("imagen_url")
        nullableStringAdapter.toJson(writer, value.imagen_url)
        writer.name("es_cpe")
        booleanAdapter.toJson(writer, value.es_cpe)
        writer.name("monitor")
        booleanAdapter.toJson(writer, value.monitor)
        writer.endObject()
    }
}
