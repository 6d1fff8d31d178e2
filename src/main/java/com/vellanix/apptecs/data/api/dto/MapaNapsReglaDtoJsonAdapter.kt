/*
 * Reads and writes MapaNapsReglaDto, recording in a bit mask which keys appeared so absent fields
 * can take the class defaults. With both keys present it calls the normal constructor; otherwise
 * it uses a reflective constructor that also takes the mask, cached in constructorRef.
 */
package com.vellanix.apptecs.data.api.dto

import java.lang.reflect.Constructor

class MapaNapsReglaDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<MapaNapsReglaDto>() {

    /**
     * Volatile so a stored constructor is visible across threads; concurrent first calls may each
     * look it up.
     */
    @Volatile
    private var constructorRef: Constructor<MapaNapsReglaDto>? = null

    private val options = com.squareup.moshi.JsonReader.Options.of("tipo", "texto")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "tipo")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): MapaNapsReglaDto? {
        var tipo: String? = null
        var texto: String? = null
        // All bits start set; reading tipo clears bit 0 and texto clears bit 1, even when the JSON
        // value is null.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { tipo = stringAdapter.fromJson(reader); mask0 = mask0 and 0x1.inv() }
                1 -> { texto = stringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -1 with bits 0 and 1 cleared is -4; only tipo present leaves -2, so texto takes its
        // default.
        if (mask0 == -4) {
            return MapaNapsReglaDto(tipo = tipo, texto = texto)
        }
        // Faltó algún campo: el constructor sintético aplica los valores por defecto según la máscara
        val localConstructor = this.constructorRef ?: MapaNapsReglaDto::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(tipo, texto, mask0, null)
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MapaNapsReglaDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("tipo").also { stringAdapter.toJson(writer, value_.tipo) }
        writer.name("texto").also { stringAdapter.toJson(writer, value_.texto) }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapaNapsReglaDto)"
}
