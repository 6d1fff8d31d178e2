/*
 * Reads and writes MapaNapCercanaDto JSON objects with Moshi, mapping ten keys to the constructor
 * parameters. fromJson gathers each recognised value into a local, skips unknown keys, and builds
 * the DTO only after endObject has consumed the closing brace. id, lat, lon, ptos, disp and
 * distancia_m must be present and non-null, while the three code strings may be null or absent.
 * pon_real has its own flag, so an absent key leaves the constructor default in place, while an
 * explicit value, null included, is passed through. toJson writes every field in declaration
 * order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapaNapCercanaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MapaNapCercanaDto>() {
    /**
     * Positions 0 to 9 here are the indices matched in the when in fromJson, so this list and
     * those branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nap_code", "pon_code", "full_code", "lat", "lon", "ptos", "disp", "distancia_m", "pon_real")

    /**
     * Shared by id, ptos and disp.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * Shared by nap_code, pon_code and full_code, each of which may decode to null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nap_code")
    /**
     * Shared by lat, lon and distancia_m.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "lat")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pon_real")

    override fun toString(): String = "GeneratedJsonAdapter(MapaNapCercanaDto)"

    override fun fromJson(reader: JsonReader): MapaNapCercanaDto {
        reader.beginObject()
        var id: Int? = null
        var nap_code: String? = null
        var pon_code: String? = null
        var full_code: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var ptos: Int? = null
        var disp: Int? = null
        var distancia_m: Double? = null
        var pon_real: Boolean? = null
        // Tells a missing pon_real key apart from an explicit null: both leave pon_real null, but
        // only the second sets this flag.
        var pon_realSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws unexpectedNull at once, naming
                // the field and the reader's path.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> nap_code = nullableStringAdapter.fromJson(reader)
                2 -> pon_code = nullableStringAdapter.fromJson(reader)
                3 -> full_code = nullableStringAdapter.fromJson(reader)
                4 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
                5 -> lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
                6 -> ptos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ptos", "ptos", reader)
                7 -> disp = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disp", "disp", reader)
                8 -> distancia_m = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distancia_m", "distancia_m", reader)
                9 -> { pon_real = nullableBooleanAdapter.fromJson(reader); pon_realSet = true }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Two constructor calls are needed because Kotlin has no way to pass "use the default" as
        // an argument value, so the second call leaves pon_real out. With the key absent, the
        // default applies, which is null here.
        return if (pon_realSet)
            // Required fields still missing after the loop throw missingProperty, and the checks
            // run in argument order, so a JSON object lacking both lat and ptos reports lat.
            MapaNapCercanaDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nap_code = nap_code,
                pon_code = pon_code,
                full_code = full_code,
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
                ptos = ptos ?: throw Util.missingProperty("ptos", "ptos", reader),
                disp = disp ?: throw Util.missingProperty("disp", "disp", reader),
                distancia_m = distancia_m ?: throw Util.missingProperty("distancia_m", "distancia_m", reader),
                pon_real = pon_real
            )
        else
            // Sin `pon_real` en el JSON: se usa el valor por defecto del DTO.
            MapaNapCercanaDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nap_code = nap_code,
                pon_code = pon_code,
                full_code = full_code,
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
                ptos = ptos ?: throw Util.missingProperty("ptos", "ptos", reader),
                disp = disp ?: throw Util.missingProperty("disp", "disp", reader),
                distancia_m = distancia_m ?: throw Util.missingProperty("distancia_m", "distancia_m", reader)
            )
    }

    override fun toJson(writer: JsonWriter, value: MapaNapCercanaDto?) {
        // Null is rejected; writing a nullable DTO requires wrapping this adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value.id)
        writer.name("nap_code"); nullableStringAdapter.toJson(writer, value.nap_code)
        writer.name("pon_code"); nullableStringAdapter.toJson(writer, value.pon_code)
        writer.name("full_code"); nullableStringAdapter.toJson(writer, value.full_code)
        writer.name("lat"); doubleAdapter.toJson(writer, value.lat)
        writer.name("lon"); doubleAdapter.toJson(writer, value.lon)
        writer.name("ptos"); intAdapter.toJson(writer, value.ptos)
        writer.name("disp"); intAdapter.toJson(writer, value.disp)
        writer.name("distancia_m"); doubleAdapter.toJson(writer, value.distancia_m)
        // The name is always written even when pon_real is null, and whether a null value reaches
        // the output follows the writer's serializeNulls setting.
        writer.name("pon_real"); nullableBooleanAdapter.toJson(writer, value.pon_real)
        writer.endObject()
    }
}
