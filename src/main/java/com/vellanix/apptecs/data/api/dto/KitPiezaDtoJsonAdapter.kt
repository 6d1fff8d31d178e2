/*
 * Converts KitPiezaDto to and from JSON, with id required and tipo, serie, estado, estado_txt and
 * fecha_revision optional. fromJson clears a mask bit for each optional key it reads. When all
 * five were seen it calls the plain constructor. Otherwise it calls the reflected default-argument
 * constructor, which fills each absent field with its null default, and caches that constructor in
 * constructorRef. toJson writes all six keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitPiezaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<KitPiezaDto>() {

    @Volatile
    private var constructorRef: Constructor<KitPiezaDto>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "tipo",
        "serie",
        "estado",
        "estado_txt",
        "fecha_revision"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tipo")

    /**
     * Uses the boxed Integer type, so a JSON null for estado reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "estado")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("KitPiezaDto").append(')') }

    override fun fromJson(reader: JsonReader): KitPiezaDto {
        // id has no default: a JSON null throws unexpectedNull right away, and an absent key
        // throws missingProperty when the object is built.
        var id: Int? = null
        var tipo: String? = null
        var serie: String? = null
        var estado: Int? = null
        var estado_txt: String? = null
        var fecha_revision: String? = null
        // Reading option n, from tipo=1 to fecha_revision=5, clears bit 1 shl n; bit 0 for id
        // stays set.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    serie = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    estado = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    estado_txt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    fecha_revision = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -63 is -1 with bits 0x2 to 0x20 cleared, so this branch needs every optional key to be
        // present, even if its value is null. Example: {"id":5,"tipo":"x"} leaves mask -3, and the
        // constructor below sets serie, estado, estado_txt and fecha_revision to their null
        // defaults.
        return if (mask == -63) {
            KitPiezaDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                tipo = tipo,
                serie = serie,
                estado = estado,
                estado_txt = estado_txt,
                fecha_revision = fecha_revision
            )
        } else {
            // The types must match the constructor exactly, with primitive int for id and mask and
            // boxed Integer for estado, or getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val local: Constructor<KitPiezaDto> = this.constructorRef ?:
                KitPiezaDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            local.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader), // id
                tipo,                // tipo
                serie,               // serie
                estado,              // estado
                estado_txt,          // estado_txt
                fecha_revision,      // fecha_revision
                mask,                // mask0
                null                 // DefaultConstructorMarker
            )
        }
    }

    /**
     * The keys are written in options order; null optional values are emitted only if the writer
     * serializes nulls.
     */
    override fun toJson(writer: JsonWriter, value_: KitPiezaDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("serie")
        nullableStringAdapter.toJson(writer, value_.serie)
        writer.name("estado")
        nullableIntAdapter.toJson(writer, value_.estado)
        writer.name("estado_txt")
        nullableStringAdapter.toJson(writer, value_.estado_txt)
        writer.name("fecha_revision")
        nullableStringAdapter.toJson(writer, value_.fecha_revision)
        writer.endObject()
    }
}
