/*
 * Moshi adapter that converts between JSON objects and RadarResponse, delegating each field to an
 * adapter obtained from the shared Moshi instance. fromJson tracks present keys in a bitmask and
 * uses the primary constructor only when all five appeared. Otherwise it uses the cached Kotlin
 * defaults constructor, so absent keys take RadarResponse's declared defaults. ok is the only
 * non-null field: an explicit JSON null for it fails, while a missing ok falls back to false.
 * toJson writes all five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
            "centro", "radio_km", "total", "items")

    /**
     * This adapter does not accept nullable types, so a JSON null for ok comes back as null and
     * fromJson rejects it.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val nullableRadarCentroDtoAdapter: JsonAdapter<RadarCentroDto?> =
            moshi.adapter(RadarCentroDto::class.java, emptySet(), "centro")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "radio_km")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

    /**
     * Built from a parameterized List type so that each element is decoded with the RadarItemDto
     * adapter.
     */
    private val nullableListOfRadarItemDtoAdapter: JsonAdapter<List<RadarItemDto>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RadarItemDto::class.java),
            emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<RadarResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RadarResponse)"

    override fun fromJson(reader: JsonReader): RadarResponse {
        // Starts as false rather than null because it is passed to a constructor parameter of
        // primitive boolean type. When ok is absent, bit 0 stays set and the declared default
        // replaces this placeholder.
        var ok: Boolean? = false
        reader.beginObject()
        var centro: RadarCentroDto? = null
        var radio_km: Double? = null
        var total: Int? = null
        var items: List<RadarItemDto>? = null
        // Bits 0 to 4 map to ok, centro, radio_km, total and items, and each key read clears its
        // bit.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    // An explicit null for the non-null property raises a JsonDataException that
                    // names ok.
                    if (ok == null) throw Util.unexpectedNull("ok", "ok", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    centro = nullableRadarCentroDtoAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    radio_km = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    items = nullableListOfRadarItemDtoAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped with their values, so extra server fields do not
                    // break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"ok":true,"items":[]} clears bits 0 and 4, giving 0xffffffee. That fails
        // this test, so the defaults constructor sets centro, radio_km and total to null.
        if (mask == 0xffffffe0.toInt()) {
            return RadarResponse(
                ok = ok!!,
                centro = centro,
                radio_km = radio_km,
                total = total,
                items = items
            )
        } else {
            // Some fields were absent: let the defaults constructor fill them in
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarResponse> =
                    this.constructorRef ?: RadarResponse::class.java.getDeclaredConstructor(java.lang.Boolean.TYPE,
                        RadarCentroDto::class.java, java.lang.Double::class.java,
                        Integer::class.java, MutableList::class.java, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stored so later objects with missing keys reuse the constructor instead of
                // repeating the reflection.
                this.constructorRef = it
            }
            // Arguments follow the synthetic constructor's order: the five properties, then the
            // mask whose set bits select defaults, then null for the marker parameter.
            return localConstructor.newInstance(
                ok,
                centro,
                radio_km,
                total,
                items,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is always written, including ok when it holds the default false.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("centro")
        nullableRadarCentroDtoAdapter.toJson(writer, value_.centro)
        writer.name("radio_km")
        nullableDoubleAdapter.toJson(writer, value_.radio_km)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("items")
        nullableListOfRadarItemDtoAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
