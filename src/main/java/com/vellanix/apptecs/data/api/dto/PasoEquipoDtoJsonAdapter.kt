package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes PasoEquipoDto as a JSON object with five keys, including the
 * key imagen_url.
 */
class PasoEquipoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PasoEquipoDto>() {

    /**
     * The position of each key matters, because selectName returns that index and fromJson's
     * branches and mask bits are tied to it.
     */
    private val options = JsonReader.Options.of("id","texto","clase","imagen_url","recuperado")

    /**
     * One String adapter serves texto, clase and imagen_url, while the boxed Boolean type lets
     * recuperado be null.
     */
    private val intAdapter    = moshi.adapter<Int>(Int::class.java,                emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java,             emptySet(), "texto")
    private val boolAdapter   = moshi.adapter<Boolean>(Boolean::class.javaObjectType,  emptySet(), "recuperado")

    /**
     * The volatile field lets other threads see the cached constructor, and a race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PasoEquipoDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PasoEquipoDto)"

    override fun fromJson(reader: JsonReader): PasoEquipoDto {
        var id = 0; var texto: String? = null; var clase: String? = null
        var imagenUrl: String? = null; var recuperado: Boolean? = null
        // Each bit cleared marks a property read from the JSON; set bits fall back to defaults.
        var mask = -1
        reader.beginObject()
        // Unknown keys give -1 and are skipped along with their values.
        while (reader.hasNext()) when (reader.selectName(options)) {
            0    -> {
                // A JSON null for id throws, but a missing id keeps 0 and leaves bit 0x1 set so
                // the constructor default applies.
                id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                mask = mask and 0x1.inv()
            }
            1    -> { texto      = stringAdapter.fromJson(reader); mask = mask and 0x2.inv() }
            2    -> { clase      = stringAdapter.fromJson(reader); mask = mask and 0x4.inv() }
            3    -> { imagenUrl  = stringAdapter.fromJson(reader); mask = mask and 0x8.inv() }
            4    -> { recuperado = boolAdapter.fromJson(reader);   mask = mask and 0x10.inv() }
            -1   -> { reader.skipName(); reader.skipValue() }
            else -> {}
        }
        reader.endObject()
        // -1 with bits 0x1 through 0x10 cleared is -32, so all five keys were present.
        if (mask == -32) {
            return PasoEquipoDto(
                id = id,
                texto = texto,
                clase = clase,
                imagen_url = imagenUrl,
                recuperado = recuperado
            )
        }
        // Missing properties: use the synthetic defaults constructor.
        val localConstructor = this.constructorRef ?: PasoEquipoDto::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // If only id and texto are present, mask is -1 & ~1 & ~2 = -4, so clase, imagen_url and
        // recuperado take defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(id, texto, clase, imagenUrl, recuperado, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: PasoEquipoDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Properties are written in the same order as the options list.
        writer.beginObject()
        writer.name("id");          intAdapter.toJson(writer, value.id)
        writer.name("texto");       stringAdapter.toJson(writer, value.texto)
        writer.name("clase");       stringAdapter.toJson(writer, value.clase)
        writer.name("imagen_url");  stringAdapter.toJson(writer, value.imagen_url)
        writer.name("recuperado");  boolAdapter.toJson(writer, value.recuperado)
        writer.endObject()
    }
}
