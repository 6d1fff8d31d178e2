/*
 * Converts CambiarNapBody to and from a JSON object with three integer keys, all of them required.
 * fromJson walks the object once, matches each key to its index in options and keeps the value in
 * a local nullable slot. It builds the body only after endObject, so a missing key is reported
 * only after the whole object has been read. toJson writes the keys in a fixed order through the
 * one shared int adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adaptador JSON para CambiarNapBody.
 * Los tres campos son obligatorios y no admiten null.
 */
class CambiarNapBodyJsonAdapter(moshi: Moshi) : JsonAdapter<CambiarNapBody>() {

    /**
     * The order of these strings sets the indices 0 to 2 used in fromJson, so reordering them
     * without changing the when branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id_servicio", "id_reporte", "id_nap_nueva")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id_servicio")

    override fun toString(): String = "GeneratedJsonAdapter(CambiarNapBody)"

    override fun fromJson(reader: JsonReader): CambiarNapBody {
        var idServicio: Int? = null
        var idReporte: Int? = null
        var idNapNueva: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. selectName returns -1 for an unknown
            // key, which is skipped name first and then value so the reader stays in step.
            when (reader.selectName(options)) {
                0 -> idServicio = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id_servicio", "id_servicio", reader)
                1 -> idReporte = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id_reporte", "id_reporte", reader)
                2 -> idNapNueva = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id_nap_nueva", "id_nap_nueva", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        return CambiarNapBody(
            id_servicio = idServicio ?: throw Util.missingProperty("id_servicio", "id_servicio", reader),
            id_reporte = idReporte ?: throw Util.missingProperty("id_reporte", "id_reporte", reader),
            id_nap_nueva = idNapNueva ?: throw Util.missingProperty("id_nap_nueva", "id_nap_nueva", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CambiarNapBody?) {
        val v = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()

        writer.name("id_servicio")
        intAdapter.toJson(writer, v.id_servicio)

        writer.name("id_reporte")
        intAdapter.toJson(writer, v.id_reporte)

        writer.name("id_nap_nueva")
        intAdapter.toJson(writer, v.id_nap_nueva)

        writer.endObject()
    }
}
