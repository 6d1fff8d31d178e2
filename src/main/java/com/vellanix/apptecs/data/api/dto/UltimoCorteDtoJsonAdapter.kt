/*
 * Converts UltimoCorteDto to and from a JSON object with six keys. Three nullable adapters (Int,
 * String and Double) are each fetched from Moshi once. The Int adapter is shared by id and
 * en_caja, and the String adapter by folio, fecha and estado. fromJson fills locals as names
 * arrive in any order and constructs the DTO only at the end. toJson writes every key in
 * declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlin.collections.emptySet

class UltimoCorteDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UltimoCorteDto>() {
    /**
     * The index of each name here selects a when branch in fromJson, so this order and those
     * branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "folio", "monto", "fecha", "en_caja", "estado")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "folio")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet<Annotation>(), "monto")

    override fun toString(): String = "GeneratedJsonAdapter(UltimoCorteDto)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UltimoCorteDto {
        // Every local starts null, so any key absent from the input becomes a null argument to the
        // constructor.
        var id: Int? = null
        var folio: String? = null
        var monto: Double? = null
        var fecha: String? = null
        var enCaja: Int? = null
        var estado: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"id":5,"extra":1,"monto":12.5}, index 0 sets id to 5, extra gets -1 and is
            // skipped, and index 2 sets monto to 12.5, giving UltimoCorteDto(5, null, 12.5, null,
            // null, null).
            when (reader.selectName(options)) {
                0 -> id = nullableIntAdapter.fromJson(reader)
                1 -> folio = nullableStringAdapter.fromJson(reader)
                2 -> monto = nullableDoubleAdapter.fromJson(reader)
                3 -> fecha = nullableStringAdapter.fromJson(reader)
                4 -> enCaja = nullableIntAdapter.fromJson(reader)
                5 -> estado = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UltimoCorteDto(id, folio, monto, fecha, enCaja, estado)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: UltimoCorteDto?) {
        // A null argument is rejected here rather than written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value.id)
        writer.name("folio")
        nullableStringAdapter.toJson(writer, value.folio)
        writer.name("monto")
        nullableDoubleAdapter.toJson(writer, value.monto)
        writer.name("fecha")
        nullableStringAdapter.toJson(writer, value.fecha)
        writer.name("en_caja")
        nullableIntAdapter.toJson(writer, value.en_caja)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value.estado)
        writer.endObject()
    }
}
