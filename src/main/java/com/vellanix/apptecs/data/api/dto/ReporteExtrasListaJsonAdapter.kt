/*
 * Converts ReporteExtrasLista to and from a JSON object that holds a single items array.
 * Per-element work goes to a List<ReporteExtraDto> adapter obtained from Moshi, which uses the
 * ReporteExtraDto adapter for each entry. Any element error, such as a missing id, therefore fails
 * the whole list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ReporteExtrasListaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReporteExtrasLista>() {
    private val options: JsonReader.Options = JsonReader.Options.of("items")

    /**
     * Types.newParameterizedType builds the List<ReporteExtraDto> type, so Moshi returns an
     * adapter for that element type rather than a raw list adapter.
     */
    private val listOfReporteExtraDtoAdapter: JsonAdapter<List<ReporteExtraDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ReporteExtraDto::class.java),
        emptySet(), "items")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ReporteExtrasLista")
        append(')')
    }

    /** items es obligatorio: si falta o viene null, lanza. */
    override fun fromJson(reader: JsonReader): ReporteExtrasLista {
        var items: List<ReporteExtraDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> items = listOfReporteExtraDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("items", "items", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty array is valid and gives an empty list. Only an absent items key fails at this
        // point.
        return ReporteExtrasLista(
            items = items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    /**
     * Writes {"items":[...]}. A null value throws, so nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ReporteExtrasLista?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        listOfReporteExtraDtoAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
