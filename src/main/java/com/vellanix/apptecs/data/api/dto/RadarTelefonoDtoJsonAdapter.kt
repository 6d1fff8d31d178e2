/*
 * Converts RadarTelefonoDto to and from a JSON object with the keys telefono and whatsapp.
 * fromJson reads either key in any order, skips unknown keys, and clears one bit of mask0 for each
 * key it finds. When both keys were present it builds the object directly; otherwise it goes
 * through the Kotlin synthetic defaults constructor, which is looked up once by reflection and
 * cached.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarTelefonoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarTelefonoDto>() {
    /**
     * telefono is index 0 and whatsapp is index 1 in the results of selectName; any other name
     * maps to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("telefono", "whatsapp")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "telefono")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "whatsapp")

    @Volatile
    private var constructorRef: Constructor<RadarTelefonoDto>? = null

    /**
     * 38 is the exact length of "GeneratedJsonAdapter(RadarTelefonoDto)".
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RadarTelefonoDto").append(')')
    }

    override fun fromJson(reader: JsonReader): RadarTelefonoDto {
        var telefono: String? = null
        var whatsapp: Boolean? = null
        // telefono clears bit value 1 and whatsapp clears bit value 2; a bit left set marks a key
        // absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // telefono
                    telefono = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // whatsapp
                    whatsapp = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value of an unknown key is skipped along with its name, so the reader
                    // lands on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 1 and 2 cleared, so both keys were read. For
        // {"telefono":"x"}, mask0 stays 0xfffffffe and the reflective path runs.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarTelefonoDto(
                telefono = telefono,
                whatsapp = whatsapp,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Parameter types follow the synthetic constructor for default arguments: String,
                // Boolean, then the int mask and the marker.
                localConstructor = RadarTelefonoDto::class.java.getDeclaredConstructor(
                    String::class.java, Boolean::class.javaObjectType, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // A field whose bit is still set takes its declared default of null, so the result
            // matches what the direct call would give.
            return localConstructor.newInstance(
                telefono,
                whatsapp,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * Rejects a null value_; otherwise it always writes telefono and then whatsapp.
     */
    override fun toJson(writer: JsonWriter, value_: RadarTelefonoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("telefono")
        nullableStringAdapter.toJson(writer, value_.telefono)
        writer.name("whatsapp")
        nullableBooleanAdapter.toJson(writer, value_.whatsapp)
        writer.endObject()
    }
}
