/*
 * Converts LlegueBody to and from JSON with Moshi. fromJson collects each field into a local and
 * records in mask0 whether simulado was present, because simulado has a default value in the data
 * class. When simulado was present, the plain constructor is called. When it was absent, the
 * adapter looks up, caches and calls Kotlin's synthetic constructor, which takes a defaults
 * bitmask and a marker, so the class's own default applies. toJson writes all four keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LlegueBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LlegueBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id_reporte",
        "lat",
        "lon",
        "simulado"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id_reporte")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "simulado")

    /**
     * Reflective constructor, filled in on first use; if two threads race, both look it up and
     * store an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<LlegueBody>? = null

    /**
     * The capacity 32 is the exact length: 21 prefix characters, 10 for LlegueBody and one
     * parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("LlegueBody").append(')')
    }

    override fun fromJson(reader: JsonReader): LlegueBody {
        var id_reporte: Int? = null
        var lat: Double? = null
        var lon: Double? = null
        var simulado: Boolean? = null
        // Starts with every bit set; bit 3 (0x8) stands for simulado, the fourth constructor
        // parameter, and is cleared once that key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id_reporte = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id_reporte", "id_reporte", reader)
                }
                1 -> lat = nullableDoubleAdapter.fromJson(reader)
                2 -> lon = nullableDoubleAdapter.fromJson(reader)
                3 -> {
                    simulado = nullableBooleanAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as given and does not fall back to the default.
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF7 is -1 with only bit 3 cleared, meaning simulado was present. For example,
        // {"id_reporte":5,"simulado":true} takes this branch, while {"id_reporte":5} leaves mask0
        // at -1 and goes to the else branch.
        if (mask0 == 0xFFFFFFF7.toInt()) {
            return LlegueBody(
                id_reporte = id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte",
                        reader),
                lat = lat,
                lon = lon,
                simulado = simulado,
            )
        } else {
            // The parameter list mirrors the four properties, followed by the Int bitmask and the
            // DefaultConstructorMarker slot, which is passed as null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    LlegueBody::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                                    Double::class.javaObjectType, Double::class.javaObjectType,
                                    Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // id_reporte is checked only after the whole object is read, so a missing id fails on
            // this path too, before the constructor runs.
            return localConstructor.newInstance(
            	id_reporte ?: throw Util.missingProperty("id_reporte", "id_reporte",
                        reader),
            	lat,
            	lon,
            	simulado,
            	mask0,
            	null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LlegueBody?) {
        // A null body is refused; nullable use goes through nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_reporte")
        intAdapter.toJson(writer, value_.id_reporte)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("simulado")
        nullableBooleanAdapter.toJson(writer, value_.simulado)
        writer.endObject()
    }
}
