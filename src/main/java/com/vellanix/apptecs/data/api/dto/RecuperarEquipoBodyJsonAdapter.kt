/*
 * Converts a RecuperarEquipoBody to and from a JSON object with five required keys. fromJson reads
 * the keys in any order into nullable locals and skips unknown names, so it tolerates extra keys.
 * After endObject it checks that every key was seen and then builds the body. toJson writes the
 * keys in declaration order using the same sub-adapters. The adapters for Int, List<Int>, Boolean
 * and String are obtained once from the Moshi instance in the constructor.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RecuperarEquipoBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecuperarEquipoBody>() {

    /**
     * Each name's position is the branch number in fromJson: id_reporte is 0 and nota is 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id_reporte", "equipos", "modem_fuera_de_lista", "fibra_desconectada", "nota")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id_reporte")
    /**
     * javaObjectType gives the boxed Integer class, because a generic List type argument cannot be
     * the primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "equipos"
        )
    /**
     * This one adapter is also used for fibra_desconectada, since both flags have the same type.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "modem_fuera_de_lista")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "nota")

    override fun toString(): String = "GeneratedJsonAdapter(RecuperarEquipoBody)"

    override fun fromJson(reader: JsonReader): RecuperarEquipoBody {
        var _reader: JsonReader = reader
        var idReporte: Int? = null
        var equipos: List<Int>? = null
        var modemFueraDeLista: Boolean? = null
        var fibraDesconectada: Boolean? = null
        var nota: String? = null

        _reader.beginObject()
        while (_reader.hasNext()) {
            // Unmatched keys give -1 and are skipped, so extra server fields do not fail the
            // parse.
            when (_reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> {
                    idReporte = intAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("id_reporte", "id_reporte", _reader)
                }
                1 -> {
                    // An explicit null for the whole list throws, while an empty array [] is
                    // accepted as an empty list.
                    equipos = listOfIntAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("equipos", "equipos", _reader)
                }
                2 -> {
                    modemFueraDeLista = booleanAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("modem_fuera_de_lista", "modem_fuera_de_lista", _reader)
                }
                3 -> {
                    fibraDesconectada = booleanAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("fibra_desconectada", "fibra_desconectada", _reader)
                }
                4 -> {
                    nota = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("nota", "nota", _reader)
                }
            }
        }
        _reader.endObject()

        // An absent key throws missingProperty: {"id_reporte":5,"equipos":[1,2],"nota":""} fails
        // on modem_fuera_de_lista, the first missing key checked.
        return RecuperarEquipoBody(
            id_reporte = idReporte ?: throw Util.missingProperty("id_reporte", "id_reporte", _reader),
            equipos = equipos ?: throw Util.missingProperty("equipos", "equipos", _reader),
            modem_fuera_de_lista = modemFueraDeLista ?: throw Util.missingProperty("modem_fuera_de_lista", "modem_fuera_de_lista", _reader),
            fibra_desconectada = fibraDesconectada ?: throw Util.missingProperty("fibra_desconectada", "fibra_desconectada", _reader),
            nota = nota ?: throw Util.missingProperty("nota", "nota", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecuperarEquipoBody?) {
        // A null body is rejected instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The keys are written in a fixed order, and the object is closed only after all five keys
        // are written.
        writer.beginObject()
        writer.name("id_reporte")
        intAdapter.toJson(writer, value_.id_reporte)
        writer.name("equipos")
        listOfIntAdapter.toJson(writer, value_.equipos)
        writer.name("modem_fuera_de_lista")
        booleanAdapter.toJson(writer, value_.modem_fuera_de_lista)
        writer.name("fibra_desconectada")
        booleanAdapter.toJson(writer, value_.fibra_desconectada)
        writer.name("nota")
        stringAdapter.toJson(writer, value_.nota)
        writer.endObject()
    }
}
