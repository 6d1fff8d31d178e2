/*
 * Reads and writes IncidenciaComentarioDto JSON with Moshi while keeping the Kotlin defaults the
 * data class declares. fromJson collects each field into a local and clears one bit of mask0 for
 * each defaulted field it sees. After the object ends, the mask decides between calling the
 * constructor directly and reflectively calling the synthetic defaults constructor, whose lookup
 * is cached in constructorRef. toJson writes every property back under the same names.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IncidenciaComentarioDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IncidenciaComentarioDto>() {
    /**
     * The position of each name is both the index selectName returns and the bit fromJson clears
     * for that field. Reordering this list means changing the when branches and their masks as
     * well.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "tipo",
        "texto",
        "fotos",
        "creado_en",
        "autor",
        "autor_foto",
        "mio",
        "editado",
        "editable",
        "editable_hasta")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id")

    /**
     * A non-null adapter, used for "tipo": that field rejects JSON null even though the property
     * has a default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "tipo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "texto")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "fotos")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "mio")

    /**
     * Caches the reflective constructor across calls. Two threads may both look it up, and each
     * stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<IncidenciaComentarioDto>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("IncidenciaComentarioDto").append(')')
    }

    override fun fromJson(reader: JsonReader): IncidenciaComentarioDto {
        var id: Int? = null
        var tipo: String? = null
        var texto: String? = null
        var fotos: List<String>? = null
        var creado_en: String? = null
        var autor: String? = null
        var autor_foto: String? = null
        // These start as false rather than null. Their value is only used when their bit is
        // cleared; otherwise the synthetic constructor applies the declared default.
        var mio: Boolean? = false
        var editado: Boolean? = false
        var editable: Boolean? = false
        var editable_hasta: String? = null
        // All 32 bits start set. The field at option index n clears bit n when read, and a set bit
        // tells the synthetic constructor to use that parameter's default; "id" is index 0 and
        // never clears its bit.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> {
                    tipo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipo",
                            "tipo", reader)
                    // Clears bit 1 because "tipo" was supplied. A JSON null here throws rather
                    // than falling back to "Nota".
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    texto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // "fotos" must be an array of strings. A JSON null throws, while an absent key
                    // leaves bit 3 set so the empty-list default applies.
                    fotos = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fotos",
                            "fotos", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    creado_en = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    autor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    autor_foto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // For the three Boolean flags, a JSON null throws; only an absent key gets the
                    // default false.
                    mio = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mio", "mio",
                            reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    editado = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editado",
                            "editado", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    editable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editable",
                            "editable", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    editable_hasta = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff801 is -1 with bits 1 through 10 cleared, so it matches only when all ten
        // defaulted fields arrived. For example, JSON with only id and texto leaves mask0 at
        // 0xfffffffb, and the reflective branch runs.
        if (mask0 == 0xfffff801.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return IncidenciaComentarioDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                tipo = tipo!!,
                texto = texto,
                fotos = fotos!!,
                creado_en = creado_en,
                autor = autor,
                autor_foto = autor_foto,
                mio = mio!!,
                editado = editado!!,
                editable = editable!!,
                editable_hasta = editable_hasta,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: IncidenciaComentarioDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, List::class.java, String::class.java,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // In the id-and-texto example, the bits still set in mask0 make the synthetic
            // constructor replace the null tipo with "Nota" and the null fotos with an empty list.
            // A missing id still throws before the call.
            return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
                tipo,
                texto,
                fotos,
                creado_en,
                autor,
                autor_foto,
                mio,
                editado,
                editable,
                editable_hasta,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * A null DTO throws instead of being written as JSON null. All eleven properties are written
     * in declaration order, including those that still hold their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: IncidenciaComentarioDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("tipo")
        stringAdapter.toJson(writer, value_.tipo)
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value_.texto)
        writer.name("fotos")
        listOfStringAdapter.toJson(writer, value_.fotos)
        writer.name("creado_en")
        nullableStringAdapter.toJson(writer, value_.creado_en)
        writer.name("autor")
        nullableStringAdapter.toJson(writer, value_.autor)
        writer.name("autor_foto")
        nullableStringAdapter.toJson(writer, value_.autor_foto)
        writer.name("mio")
        booleanAdapter.toJson(writer, value_.mio)
        writer.name("editado")
        booleanAdapter.toJson(writer, value_.editado)
        writer.name("editable")
        booleanAdapter.toJson(writer, value_.editable)
        writer.name("editable_hasta")
        nullableStringAdapter.toJson(writer, value_.editable_hasta)
        writer.endObject()
    }
}
