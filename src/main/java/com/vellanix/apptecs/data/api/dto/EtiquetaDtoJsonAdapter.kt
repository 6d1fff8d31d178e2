/*
 * Converts between JSON objects and EtiquetaDto through Moshi, using a nullable int "actual", a
 * boolean "editable" and a nullable string "texto". fromJson records the keys it sees in a
 * bitmask. If all three keys appear, it calls the constructor directly; otherwise it calls the
 * cached Kotlin default constructor, so absent fields fall back to null, false and null. toJson
 * always emits the three keys in the same order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EtiquetaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EtiquetaDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "actual",
        "editable",
        "texto",
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "actual")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "editable")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "texto")

    @Volatile
    private var constructorRef: Constructor<EtiquetaDto>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("EtiquetaDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EtiquetaDto {
        var localReader: JsonReader = reader
        localReader.beginObject()
        var actual: Int? = null
        // Starts as false only so that the variable holds a value to pass reflectively. When
        // editable is absent, its bit stays set and the constructor substitutes its own default.
        var editable: Boolean? = false
        var texto: String? = null
        var mask0 = -1
        while (localReader.hasNext()) {
            when (localReader.selectName(options)) {
                0 -> {
                    actual = nullableIntAdapter.fromJson(localReader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null for editable throws here instead of becoming false,
                    // because the field is a non-null Boolean.
                    editable = booleanAdapter.fromJson(localReader) ?: throw Util.unexpectedNull("editable",
                            "editable", localReader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    texto = nullableStringAdapter.fromJson(localReader)

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    localReader.skipName()
                    localReader.skipValue()
                }
            }
        }
        localReader.endObject()
        // Clearing bits 0 to 2 gives 0xfffffff8. At this point editable is non-null, because a
        // null value would already have thrown above.
        if (mask0 == 0xfffffff8.toInt()) {
            return EtiquetaDto(
                actual = actual,
                editable = editable!!,
                texto = texto,
            )
        }
        // Example: {"texto":"x"} leaves mask0 at 0xfffffffb, so actual and editable take null and
        // false from the default constructor.
        val localConstructor: Constructor<EtiquetaDto> = this.constructorRef ?:
        EtiquetaDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(actual, editable, texto, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: EtiquetaDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("actual")
        nullableIntAdapter.toJson(writer, value_.actual)
        writer.name("editable")
        booleanAdapter.toJson(writer, value_.editable)
        writer.name("texto")
        nullableStringAdapter.toJson(writer, value_.texto)
        writer.endObject()
    }
}
