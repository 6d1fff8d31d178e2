/*
 * Reads and writes EquipoRackDto as a JSON object. fromJson clears one bit in a mask for each key
 * it reads. When all eight keys were seen, it calls the plain constructor. Otherwise it passes the
 * mask to the default-argument constructor, which is looked up by reflection once and cached, so
 * omitted properties take their declared defaults. Unknown keys are skipped, and toJson writes all
 * eight keys.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Adaptador Moshi para EquipoRackDto; los campos ausentes toman sus valores por defecto.
public class EquipoRackDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EquipoRackDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "nombre", "clase", "clase_txt", "modelo", "u_txt", "puertos_txt", "grupos"
    )

    /**
     * javaObjectType selects the boxed Integer adapter, so a JSON null id yields null.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nombre")
    private val listOfGrupoRackDtoAdapter: JsonAdapter<List<GrupoRackDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GrupoRackDto::class.java), emptySet(), "grupos")

    /**
     * Volatile lets a constructor looked up on one thread be seen on others; a race only repeats
     * the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EquipoRackDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(EquipoRackDto)"

    override fun fromJson(reader: JsonReader): EquipoRackDto {
        reader.beginObject()
        var id: Int? = null
        var nombre: String? = null
        var clase: String? = null
        var clase_txt: String? = null
        var modelo: String? = null
        var u_txt: String? = null
        var puertos_txt: String? = null
        var grupos: List<GrupoRackDto>? = null

        // Cada bit a 1 marca un campo no leído, que usará su valor por defecto
        var _mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Clearing bit n records that key n was read, even when its value was null; bit
                // order must match options and the constructor's parameter order.
                0 -> { id = intAdapter.fromJson(reader); _mask = _mask and 1.inv() }
                1 -> { nombre = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 1).inv() }
                2 -> { clase = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 2).inv() }
                3 -> { clase_txt = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 3).inv() }
                4 -> { modelo = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 4).inv() }
                5 -> { u_txt = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 5).inv() }
                6 -> { puertos_txt = stringAdapter.fromJson(reader); _mask = _mask and (1 shl 6).inv() }
                7 -> { grupos = listOfGrupoRackDtoAdapter.fromJson(reader); _mask = _mask and (1 shl 7).inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Reading all eight keys clears the low eight bits. With only id and nombre present, bits
        // 0 and 1 are cleared, giving 0xFFFFFFFC, so the reflective path runs and bits 2 to 7
        // request defaults.
        if (_mask == 0xFFFFFF00.toInt()) { // 8 campos presentes
            return EquipoRackDto(
                id = id,
                nombre = nombre,
                clase = clase,
                clase_txt = clase_txt,
                modelo = modelo,
                u_txt = u_txt,
                puertos_txt = puertos_txt,
                grupos = grupos
            )
        }

        // The parameter types must mirror the data class properties, followed by the Int mask and
        // the marker type Kotlin adds to constructors with default arguments.
        val localConstructor = constructorRef ?: EquipoRackDto::class.java.getDeclaredConstructor(
            Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The trailing null fills the marker slot; arguments at set-bit positions are replaced by
        // their defaults.
        return localConstructor.newInstance(
            id, nombre, clase, clase_txt, modelo, u_txt, puertos_txt, grupos, _mask, null
        )
    }

    override fun toJson(writer: JsonWriter, value: EquipoRackDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("nombre")
        stringAdapter.toJson(writer, value.nombre)
        writer.name("clase")
        stringAdapter.toJson(writer, value.clase)
        writer.name("clase_txt")
        stringAdapter.toJson(writer, value.clase_txt)
        writer.name("modelo")
        stringAdapter.toJson(writer, value.modelo)
        writer.name("u_txt")
        stringAdapter.toJson(writer, value.u_txt)
        writer.name("puertos_txt")
        stringAdapter.toJson(writer, value.puertos_txt)
        writer.name("grupos")
        listOfGrupoRackDtoAdapter.toJson(writer, value.grupos)
        writer.endObject()
    }
}
