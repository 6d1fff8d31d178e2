/*
 * Converts ReportesCerradosResponse to and from JSON with Moshi, keeping the Kotlin default of an
 * empty list when cerrados is absent. fromJson records in a bit mask whether cerrados was read.
 * When it was read, the normal constructor is called. Otherwise the adapter reflectively calls the
 * defaults constructor, which is cached after the first lookup.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ReportesCerradosResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportesCerradosResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cerrados")

    private val listOfReporteCerradoDtoAdapter: JsonAdapter<List<ReporteCerradoDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ReporteCerradoDto::class.java),
        emptySet(), "cerrados")

    /**
     * Volatile so a constructor found on one thread is visible to others; racing first calls only
     * repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ReportesCerradosResponse>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ReportesCerradosResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): ReportesCerradosResponse {
        var cerrados: List<ReporteCerradoDto>? = null
        // Starts with all bits set, and a set bit 0 means cerrados was not read, so its default
        // must apply.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cerrados = listOfReporteCerradoDtoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("cerrados", "cerrados", reader)
                    // Clearing bit 0 marks cerrados as supplied, turning -1 into 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when cerrados was read, so the cast below never sees
        // null.
        return if (mask0 == 0xfffffffe.toInt()) {
            // Short circuit for the constructor which has all optional parameters.
            ReportesCerradosResponse(
                cerrados = cerrados as List<ReporteCerradoDto>,
            )
        } else {
            // The parameter types are the field, the mask as a primitive int and the marker,
            // matching the constructor Kotlin generates for default arguments.
            val localConstructor: Constructor<ReportesCerradosResponse> =
                this.constructorRef ?: ReportesCerradosResponse::class.java.getDeclaredConstructor(
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // With mask -1 and a null cerrados, this constructor applies emptyList(), so "{}"
            // yields an empty list; the trailing null fills the marker slot.
            localConstructor.newInstance(
                cerrados,
                mask0,
                null,
            )
        }
    }

    /**
     * The cerrados key is always written, even when the list is empty.
     */
    override fun toJson(writer: JsonWriter, value_: ReportesCerradosResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cerrados")
        listOfReporteCerradoDtoAdapter.toJson(writer, value_.cerrados)
        writer.endObject()
    }
}
