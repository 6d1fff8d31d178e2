/*
 * Converts ServicioInfoResponse to and from JSON with Moshi's streaming reader and writer. Keys
 * are matched through a prebuilt options table, and each value is handed to a child adapter taken
 * from the Moshi instance at construction. Reading gathers values in locals and builds the object
 * only after the closing brace, so keys may come in any order. servicio must be present and
 * non-null, while both lists may be missing or null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ServicioInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ServicioInfoResponse>() {

    /**
     * The order here must match the when branches below: selectName gives 0 for servicio, 1 for
     * equipos, 2 for pagos_hoy and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("servicio", "equipos", "pagos_hoy")

    private val servicioDtoAdapter: JsonAdapter<ServicioDto> =
        moshi.adapter(ServicioDto::class.java, emptySet(), "servicio")

    private val nullableListOfEquipoDtoAdapter: JsonAdapter<List<EquipoDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EquipoDto::class.java),
            emptySet(), "equipos")

    private val nullableListOfPagoHoyDtoAdapter: JsonAdapter<List<PagoHoyDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PagoHoyDto::class.java),
            emptySet(), "pagos_hoy")

    override fun toString(): String = "GeneratedJsonAdapter(ServicioInfoResponse)"

    override fun fromJson(reader: JsonReader): ServicioInfoResponse {
        var servicio: ServicioDto? = null
        var equipos:  List<EquipoDto>? = null
        var pagos_hoy: List<PagoHoyDto>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for servicio fails here at once, while a missing key is caught only
                // after the loop.
                0    -> servicio  = servicioDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("servicio", "servicio", reader)
                1    -> equipos   = nullableListOfEquipoDtoAdapter.fromJson(reader)
                2    -> pagos_hoy = nullableListOfPagoHoyDtoAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Example: {"equipos":[]} leaves servicio null, so missingProperty throws and no object is
        // built.
        return ServicioInfoResponse(
            servicio  = servicio  ?: throw Util.missingProperty("servicio",  "servicio",  reader),
            equipos   = equipos,
            pagos_hoy = pagos_hoy
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServicioInfoResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("servicio");  servicioDtoAdapter.toJson(writer, value_.servicio)
        writer.name("equipos");   nullableListOfEquipoDtoAdapter.toJson(writer, value_.equipos)
        writer.name("pagos_hoy"); nullableListOfPagoHoyDtoAdapter.toJson(writer, value_.pagos_hoy)
        writer.endObject()
    }
}
