/*
 * Converts an incident detail JSON object to IncidenciaDetalleResponse and back with Moshi.
 * fromJson passes each known key to a nested adapter built in the constructor and records in a
 * bitmask which of the five keys appeared. When the object closes, that mask decides whether the
 * primary constructor is called or a defaults constructor found by reflection and cached. toJson
 * always writes the five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciaDetalleResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IncidenciaDetalleResponse>() {
    /**
     * Order matters: selectName returns the position in this list, so 0 to 4 map to ok,
     * incidencia, equipo, timeline and puede_comentar, which also fixes each key's mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "incidencia", "equipo",
            "timeline", "puede_comentar")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    /**
     * This is the only field adapter whose null result is kept, so a JSON null for incidencia is
     * stored as null instead of failing.
     */
    private val nullableIncidenciaDetalleDtoAdapter: JsonAdapter<IncidenciaDetalleDto?> =
            moshi.adapter(IncidenciaDetalleDto::class.java, emptySet(), "incidencia")

    private val listOfIncidenciaMiembroDtoAdapter:
            JsonAdapter<List<IncidenciaMiembroDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            IncidenciaMiembroDto::class.java), emptySet(), "equipo")

    private val listOfIncidenciaComentarioDtoAdapter:
            JsonAdapter<List<IncidenciaComentarioDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            IncidenciaComentarioDto::class.java), emptySet(), "timeline")

    /**
     * Holds the defaults constructor after its first reflective lookup, so later partial objects
     * skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<IncidenciaDetalleResponse>? = null

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("IncidenciaDetalleResponse").append(')') }

    override fun fromJson(reader: JsonReader): IncidenciaDetalleResponse {
        var ok: Boolean? = false
        var incidencia: IncidenciaDetalleDto? = null
        var equipo: List<IncidenciaMiembroDto>? = null
        var timeline: List<IncidenciaComentarioDto>? = null
        var puede_comentar: Boolean? = false
        // Every bit starts set, and reading key i clears bit i, so a bit still set means that
        // parameter was absent and takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed whole, nested values included, so extra server
                    // fields do not make parsing fail.
                    reader.skipValue()
                }
                0 -> {
                    // A key present with a null value fails here, unlike an absent key, which
                    // falls back to its default; a repeated key overwrites the earlier value and
                    // clears the same bit again.
                    ok = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("ok", "ok", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    incidencia = nullableIncidenciaDetalleDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    equipo = listOfIncidenciaMiembroDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("equipo", "equipo", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    timeline = listOfIncidenciaComentarioDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("timeline", "timeline", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    puede_comentar = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("puede_comentar", "puede_comentar", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // True only when all five low bits are clear. For example, if only ok and equipo are
        // present, the mask is 0xfffffffa and the else branch runs.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return IncidenciaDetalleResponse(
                ok = ok!!,
                incidencia = incidencia,
                equipo = equipo!!,
                timeline = timeline!!,
                puede_comentar = puede_comentar!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: IncidenciaDetalleResponse::class.java
                    .getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    IncidenciaDetalleDto::class.java, List::class.java, List::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which arguments to replace with declared
            // defaults, so the placeholder values passed for those are ignored, and the trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(
                ok,
                incidencia,
                equipo,
                timeline,
                puede_comentar,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, incidencia included when null, in the same key order used for
     * reading, and rejects a null top-level value.
     */
    override fun toJson(writer: JsonWriter, value_: IncidenciaDetalleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("incidencia")
        nullableIncidenciaDetalleDtoAdapter.toJson(writer, value_.incidencia)
        writer.name("equipo")
        listOfIncidenciaMiembroDtoAdapter.toJson(writer, value_.equipo)
        writer.name("timeline")
        listOfIncidenciaComentarioDtoAdapter.toJson(writer, value_.timeline)
        writer.name("puede_comentar")
        booleanAdapter.toJson(writer, value_.puede_comentar)
        writer.endObject()
    }
}
