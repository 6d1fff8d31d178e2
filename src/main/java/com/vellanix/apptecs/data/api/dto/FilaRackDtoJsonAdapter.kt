/*
 * Reads and writes FilaRackDto as a JSON object with keys tipo, u_txt, alto and equipo, passing
 * each value to the Moshi adapter for its type. fromJson records in a bitmask which keys it saw.
 * When all four appear it calls the plain constructor. Otherwise it reflectively calls the Kotlin
 * default-argument constructor, so absent properties take their declared defaults. toJson writes
 * every property in declaration order and rejects a null value.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FilaRackDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FilaRackDto>() {

    /**
     * Option indexes 0 to 3 match the when branches below and bits 0 to 3 of the mask in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tipo", "u_txt", "alto", "equipo")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "tipo")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "alto")
    private val nullableEquipoRackDtoAdapter: JsonAdapter<EquipoRackDto?> = moshi.adapter(EquipoRackDto::class.java, emptySet(), "equipo")

    /**
     * Looked up on the first read that takes the defaulting path and reused after that; concurrent
     * first reads may each look it up, and the volatile write publishes whichever result is
     * stored.
     */
    @Volatile private var constructorRef: Constructor<FilaRackDto>? = null

    override fun fromJson(reader: JsonReader): FilaRackDto? {
        reader.beginObject()
        var tipo: String? = null
        var uTxt: String? = null
        var alto: Int? = null
        var equipo: EquipoRackDto? = null
        // Starts with every bit set, and each key found clears its own bit (-2, -3, -5 and -9
        // clear bits 0 to 3); a bit still set tells the default-argument constructor to use that
        // parameter's default. Example: {"tipo":"x","alto":3} leaves -6, so u_txt and equipo get
        // defaults.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so null is passed instead of the
                    // default; a repeated key overwrites the earlier value.
                    mask = mask and -2
                }
                1 -> {
                    uTxt = nullableStringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    alto = nullableIntAdapter.fromJson(reader)
                    mask = mask and -5
                }
                3 -> {
                    equipo = nullableEquipoRackDtoAdapter.fromJson(reader)
                    mask = mask and -9
                }

                -1 -> {
                    // Unknown names are skipped together with their whole value, so extra keys do
                    // not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -16 is -1 with only bits 0 to 3 cleared, which means every key was present.
        if (mask == -16) {
            return FilaRackDto(tipo, uTxt, alto, equipo)
        } else {
            val constructor = constructorRef ?: FilaRackDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaObjectType,
                EquipoRackDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The trailing null fills the constructor-marker parameter, and mask picks which
            // arguments are replaced by defaults.
            return constructor.newInstance(tipo, uTxt, alto, equipo, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: FilaRackDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value.tipo)
        writer.name("u_txt")
        nullableStringAdapter.toJson(writer, value.u_txt)
        writer.name("alto")
        nullableIntAdapter.toJson(writer, value.alto)
        writer.name("equipo")
        nullableEquipoRackDtoAdapter.toJson(writer, value.equipo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FilaRackDto)"
}
