/*
 * Converts KitCasoDto to and from JSON with Moshi, matching the six keys by their position in a
 * fixed name table. fromJson collects each value in a local and throws when a required key is null
 * or absent. It also clears a mask bit for each defaulted key it reads. If all three defaulted
 * keys appeared it calls the constructor directly; otherwise it passes the mask to the Kotlin
 * defaults constructor, which is looked up once by reflection and cached. toJson rejects a null
 * value and writes every property.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitCasoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KitCasoDto>() {
    /**
     * The position of each name is the value selectName returns, so it must match the when
     * branches in fromJson and the bit positions used in the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "tipo", "serie",
        "fecha_limite", "dias_restantes", "vencido")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "tipo")

    /**
     * Only serie may hold JSON null; the other string keys go through stringAdapter and fail on
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "serie")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "vencido")

    /**
     * Filled on the first parse that lacks a defaulted key; volatile so other threads see the
     * cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<KitCasoDto>? = null

    /**
     * Capacity 32 is the exact length: 21 characters of the prefix, 10 of the type name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("KitCasoDto").append(')')
    }

    override fun fromJson(reader: JsonReader): KitCasoDto {
        var id: Int? = null
        var tipo: String? = null
        var serie: String? = null
        var fechaLimite: String? = null
        // 0 and false are placeholders: when a key is absent its mask bit stays set, and the
        // defaults constructor replaces the placeholder with the declared default.
        var diasRestantes: Int? = 0
        var vencido: Boolean? = false
        // All 32 bits set; bits 0x04, 0x10 and 0x20 stand for serie, dias_restantes and vencido
        // and are cleared when those keys are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        // A present key holding JSON null fails here; a missing key is caught
                        // after the loop by missingProperty.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    tipo = stringAdapter.fromJson(reader)
                    if (tipo == null) {
                        throw Util.unexpectedNull("tipo", "tipo", reader)
                    }
                }
                2 -> {
                    serie = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    fechaLimite = stringAdapter.fromJson(reader)
                    if (fechaLimite == null) {
                        throw Util.unexpectedNull("fecha_limite", "fecha_limite", reader)
                    }
                }
                4 -> {
                    diasRestantes = intAdapter.fromJson(reader)
                    if (diasRestantes == null) {
                        throw Util.unexpectedNull("dias_restantes", "dias_restantes", reader)
                    }
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    vencido = booleanAdapter.fromJson(reader)
                    if (vencido == null) {
                        throw Util.unexpectedNull("vencido", "vencido", reader)
                    }
                    mask0 = mask0 and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFCB is -1 with 0x34 cleared, meaning all three defaulted keys appeared; the !!
        // cannot fail because those branches reject null.
        if (mask0 == 0xFFFFFFCB.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return KitCasoDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                tipo = tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
                serie = serie,
                fecha_limite = fechaLimite ?: throw Util.missingProperty("fecha_limite",
                    "fecha_limite", reader),
                dias_restantes = diasRestantes!!,
                vencido = vencido!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KitCasoDto> = this.constructorRef ?:
                KitCasoDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments are the six properties, then the mask telling the constructor which
            // parameters to default, then null for the marker; a body without vencido leaves mask
            // 0xFFFFFFEB with bit 0x20 set, so vencido gets its default.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
                serie,
                fechaLimite ?: throw Util.missingProperty("fecha_limite", "fecha_limite",
                    reader),
                diasRestantes,
                vencido,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KitCasoDto?) {
        if (value_ == null) {
            // Null values have to be handled by wrapping this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("tipo")
        stringAdapter.toJson(writer, value_.tipo)
        writer.name("serie")
        nullableStringAdapter.toJson(writer, value_.serie)
        writer.name("fecha_limite")
        stringAdapter.toJson(writer, value_.fecha_limite)
        writer.name("dias_restantes")
        intAdapter.toJson(writer, value_.dias_restantes)
        writer.name("vencido")
        booleanAdapter.toJson(writer, value_.vencido)
        writer.endObject()
    }
}
