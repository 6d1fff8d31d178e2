/*
 * Converts SitioRacksResponse to and from JSON with Moshi's streaming API and keeps the Kotlin
 * defaults for absent keys. Reading fills five locals through child adapters and clears one mask
 * bit for each key it sees. If every key was seen, the primary constructor is called directly.
 * Otherwise the defaults constructor is found by reflection, cached and given the mask. Writing
 * names all five keys in declaration order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SitioRacksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SitioRacksResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok", "error", "sitio", "racks", "fuera_de_rack"
    )

    /**
     * The object type of Boolean is requested so the adapter can hold null instead of a primitive
     * false.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    private val nullableRacksSitioDtoAdapter: JsonAdapter<RacksSitioDto?> =
        moshi.adapter(RacksSitioDto::class.java, emptySet(), "sitio")

    private val nullableListOfRackDtoAdapter: JsonAdapter<List<RackDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RackDto::class.java),
            emptySet(), "racks")

    private val nullableListOfEquipoRackDtoAdapter: JsonAdapter<List<EquipoRackDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EquipoRackDto::class.java),
            emptySet(), "fuera_de_rack")

    /**
     * Filled after the first lookup; threads that race each store an equal constructor, so the
     * worst case is a repeated lookup.
     */
    @Volatile private var constructorRef: Constructor<SitioRacksResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SitioRacksResponse)"

    override fun fromJson(reader: JsonReader): SitioRacksResponse? {
        var ok:            Boolean?          = null
        var error:         String?           = null
        var sitio:         RacksSitioDto?    = null
        var racks:         List<RackDto>?    = null
        var fuera_de_rack: List<EquipoRackDto>? = null
        // Starts with all bits set. Bits 0x01 through 0x10 stand for the five fields in options
        // order and stay set while that field is missing.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null still clears the bit, so the field is passed as read and
                // not defaulted.
                0    -> { ok            = nullableBooleanAdapter.fromJson(reader);              mask = mask and 0x01.inv() }
                1    -> { error         = nullableStringAdapter.fromJson(reader);               mask = mask and 0x02.inv() }
                2    -> { sitio         = nullableRacksSitioDtoAdapter.fromJson(reader);        mask = mask and 0x04.inv() }
                3    -> { racks         = nullableListOfRackDtoAdapter.fromJson(reader);        mask = mask and 0x08.inv() }
                4    -> { fuera_de_rack = nullableListOfEquipoRackDtoAdapter.fromJson(reader);  mask = mask and 0x10.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Every field was read: no defaults needed, so the primary constructor is enough
        if (mask == -32) {
            return SitioRacksResponse(ok, error, sitio, racks, fuera_de_rack)
        }
        // Otherwise use the synthetic defaults constructor with the bitmask of missing fields
        var ctor = constructorRef
        if (ctor == null) {
            // Finds the synthetic constructor that takes the five fields, an int mask and the
            // marker type. Example: reading only ok and racks clears 0x01 and 0x08, which gives
            // mask -10, so error, sitio and fuera_de_rack take their defaults.
            ctor = SitioRacksResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java,
                RacksSitioDto::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // The trailing null fills the marker parameter, which carries no value.
        return ctor.newInstance(ok, error, sitio, racks, fuera_de_rack, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: SitioRacksResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("ok");            nullableBooleanAdapter.toJson(writer,            value_.ok)
        writer.name("error");         nullableStringAdapter.toJson(writer,             value_.error)
        writer.name("sitio");         nullableRacksSitioDtoAdapter.toJson(writer,      value_.sitio)
        writer.name("racks");         nullableListOfRackDtoAdapter.toJson(writer,      value_.racks)
        writer.name("fuera_de_rack"); nullableListOfEquipoRackDtoAdapter.toJson(writer, value_.fuera_de_rack)
        writer.endObject()
    }
}
