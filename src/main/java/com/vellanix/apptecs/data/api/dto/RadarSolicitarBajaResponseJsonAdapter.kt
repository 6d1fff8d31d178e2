/*
 * Converts RadarSolicitarBajaResponse to and from a JSON object with the keys ok, id_reporte,
 * ya_existia, mensaje and error. fromJson reads the keys in any order into locals and marks each
 * key seen by clearing a bit in mask0. When all five were seen it calls the constructor directly;
 * otherwise it calls the Kotlin synthetic defaults constructor, found by reflection and cached in
 * constructorRef. toJson writes all five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarSolicitarBajaResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarSolicitarBajaResponse>() {
    /**
     * The order of these names sets the indices that selectName returns: ok is 0, id_reporte 1,
     * ya_existia 2, mensaje 3 and error 4, and any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id_reporte", "ya_existia",
            "mensaje", "error")

    /**
     * The same Boolean adapter reads both ok and ya_existia, and the String adapter below serves
     * both mensaje and error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id_reporte")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "mensaje")

    /**
     * Starts null and is filled by the first fromJson call that needs the defaults constructor, so
     * later calls skip the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RadarSolicitarBajaResponse>? = null

    /**
     * The capacity of 48 matches the exact length of
     * "GeneratedJsonAdapter(RadarSolicitarBajaResponse)".
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("RadarSolicitarBajaResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RadarSolicitarBajaResponse {
        var ok: Boolean? = null
        var id_reporte: Int? = null
        var ya_existia: Boolean? = null
        var mensaje: String? = null
        var error: String? = null
        // All bits start set, and reading a key clears its bit: ok clears 1, id_reporte 2,
        // ya_existia 4, mensaje 8 and error 16.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null still clears its bit, so the field is set
                // explicitly to null and not left to its default.
                0 -> {
                    // ok
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // id_reporte
                    id_reporte = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // ya_existia
                    ya_existia = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // mensaje
                    mensaje = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // error
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops only the key, so the value must be skipped as well before the
                    // next key can be read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with its low five bits cleared, so this branch runs only when all five
        // keys appeared. For example, {"ok":true} leaves mask0 at 0xfffffffe and takes the
        // reflective branch.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarSolicitarBajaResponse(
                ok = ok,
                id_reporte = id_reporte,
                ya_existia = ya_existia,
                mensaje = mensaje,
                error = error,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The argument list matches the constructor Kotlin emits for default arguments:
                // the five properties, an int mask of the parameters to default, and a marker
                // parameter.
                localConstructor = RadarSolicitarBajaResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType, Int::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java, String::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The bits still set in mask0 tell the constructor which parameters take their
            // declared defaults. Every default here is null, so an absent key and a null key give
            // the same field value.
            return localConstructor.newInstance(
                ok,
                id_reporte,
                ya_existia,
                mensaje,
                error,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * A null value_ throws instead of writing JSON null. Otherwise all five keys are written, each
     * through the same adapter that reads it.
     */
    override fun toJson(writer: JsonWriter, value_: RadarSolicitarBajaResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("id_reporte")
        nullableIntAdapter.toJson(writer, value_.id_reporte)
        writer.name("ya_existia")
        nullableBooleanAdapter.toJson(writer, value_.ya_existia)
        writer.name("mensaje")
        nullableStringAdapter.toJson(writer, value_.mensaje)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
