/*
 * Converts RadarSolicitarBajaBody to and from a JSON object with the keys id_servicio, lat, lon
 * and precision_m. fromJson reads the keys in any order, requires id_servicio, and clears a bit in
 * mask0 for each of the three optional doubles it sees. If all three appeared it calls the
 * constructor directly; otherwise it invokes the Kotlin synthetic defaults constructor, which is
 * found by reflection and cached in constructorRef. toJson writes the same four keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarSolicitarBajaBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarSolicitarBajaBody>() {
    /**
     * The order of these names sets the indices that selectName returns: id_servicio is 0, lat 1,
     * lon 2 and precision_m 3, and any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_servicio", "lat",
            "lon", "precision_m")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id_servicio")

    /**
     * One adapter serves lat, lon and precision_m. It accepts JSON null, so a key that is present
     * with a null value still clears its mask bit.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    /**
     * Starts null and holds the reflective constructor once it is found; being volatile, a value
     * stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<RadarSolicitarBajaBody>? = null

    /**
     * The capacity of 44 is the exact length of "GeneratedJsonAdapter(RadarSolicitarBajaBody)".
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RadarSolicitarBajaBody").append(')')
    }

    override fun fromJson(reader: JsonReader): RadarSolicitarBajaBody {
        var id_servicio: Int? = null
        var lat: Double? = null
        var lon: Double? = null
        var precision_m: Double? = null
        // All bits start set. lat clears 2, lon clears 4 and precision_m clears 8, while
        // id_servicio has no bit because it has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id_servicio fails here with unexpectedNull. An absent
                // id_servicio fails only after the loop, with missingProperty.
                0 -> {
                    // id_servicio
                    id_servicio = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id_servicio", "id_servicio", reader)
                }
                1 -> {
                    // lat
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // lon
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // precision_m
                    precision_m = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops only the key, so the value is skipped too before the next key
                    // is read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF1 is -1 with bits 2, 4 and 8 cleared, so this holds only when lat, lon and
        // precision_m all appeared. For example, a body with only id_servicio and lat leaves
        // 0xFFFFFFFD and goes to the reflective branch.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarSolicitarBajaBody(
                id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio",
                        "id_servicio", reader),
                lat = lat,
                lon = lon,
                precision_m = precision_m,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The argument list matches the constructor Kotlin emits for default arguments:
                // the four properties, an int mask and a marker parameter.
                localConstructor = RadarSolicitarBajaBody::class.java.getDeclaredConstructor(
                    Integer.TYPE, Double::class.javaObjectType, Double::class.javaObjectType,
                        Double::class.javaObjectType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The bits still set in mask0 tell the constructor which doubles take their declared
            // defaults, so the nulls passed for absent keys are not used as values.
            return localConstructor.newInstance(
                id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio",
                        reader),
                lat,
                lon,
                precision_m,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * A null value_ throws instead of writing JSON null. Otherwise all four keys are written in
     * declaration order.
     */
    override fun toJson(writer: JsonWriter, value_: RadarSolicitarBajaBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_servicio")
        intAdapter.toJson(writer, value_.id_servicio)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("precision_m")
        nullableDoubleAdapter.toJson(writer, value_.precision_m)
        writer.endObject()
    }
}
