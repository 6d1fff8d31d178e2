/*
 * Converts RegistrarPagoBody to and from JSON with Moshi, using one delegate adapter per field
 * type and the options name table to map keys to fields. fromJson accepts keys in any order and
 * records in a bitmask which optional keys it saw. It then builds the object with the primary
 * constructor, or with Kotlin's defaults constructor, which it looks up by reflection once and
 * caches. toJson writes all five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RegistrarPagoBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegistrarPagoBody>() {
    /**
     * Each name's position in this table is the case number selectName returns, so its order must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_servicio", "medio", "monto",
            "n_operacion", "concepto")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id_servicio")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "medio")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "monto")

    /**
     * Shared by n_operacion and concepto; unlike stringAdapter, it turns a JSON null into a Kotlin
     * null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "n_operacion")

    /**
     * Caches the reflective constructor lookup after its first use; it is volatile so a reference
     * stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<RegistrarPagoBody>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RegistrarPagoBody").append(')')
    }

    override fun fromJson(reader: JsonReader): RegistrarPagoBody {
        var id_servicio: Int? = null
        var medio: String? = null
        var monto: Double? = null
        var n_operacion: String? = null
        var concepto: String? = null
        // Starts with every bit set; clearing bit 3 or bit 4 marks n_operacion or concepto as
        // present, matching the parameter positions in Kotlin's defaults constructor.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id_servicio = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id_servicio", "id_servicio", reader)

                1 -> medio = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("medio", "medio", reader)

                2 -> monto = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("monto", "monto", reader)

                3 -> {
                    n_operacion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    concepto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                -1 -> {
                    // An unknown key is discarded together with its value, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both optional fields present: use the primary constructor directly
        if (mask0 == 0xffffffe7.toInt()) {
            return RegistrarPagoBody(
                id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio",
                        "id_servicio", reader),
                medio = medio ?: throw Util.missingProperty("medio", "medio", reader),
                monto = monto ?: throw Util.missingProperty("monto", "monto", reader),
                n_operacion = n_operacion,
                concepto = concepto,
            )
        } else {
            // Reached when an optional key was absent. For example, reading only n_operacion
            // leaves a mask of 0xfffffff7, whose set bit 4 makes the constructor give concepto its
            // default null.
            val localConstructor = constructorRef ?:
                    RegistrarPagoBody::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Double::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker slot; required fields that were
            // never read still throw missingProperty.
            return localConstructor.newInstance(
                id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio", reader),
                medio ?: throw Util.missingProperty("medio", "medio", reader),
                monto ?: throw Util.missingProperty("monto", "monto", reader),
                n_operacion,
                concepto,
                mask0,
                null,
            )
        }
    }

    /**
     * Null optional fields go through the nullable adapter, so whether their keys appear in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: RegistrarPagoBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_servicio")
        intAdapter.toJson(writer, value.id_servicio)
        writer.name("medio")
        stringAdapter.toJson(writer, value.medio)
        writer.name("monto")
        doubleAdapter.toJson(writer, value.monto)
        writer.name("n_operacion")
        nullableStringAdapter.toJson(writer, value.n_operacion)
        writer.name("concepto")
        nullableStringAdapter.toJson(writer, value.concepto)
        writer.endObject()
    }
}
