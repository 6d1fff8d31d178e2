/*
 * Turns a JSON object into a MapaRedResponse and back. fromJson reads keys by their position in
 * options, keeps each value in a local, and records in a bit mask which keys appeared. It then
 * builds the object either directly or through a constructor that fills in defaults. toJson writes
 * the seven fields in a fixed order. The five value adapters are created once per instance and
 * used in both directions, and the Boolean and String adapters each serve two fields.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * `JsonAdapter` de Moshi para [MapaRedResponse].
 *
 * Cada campo leído limpia su bit en `mask`; si llegaron todos se usa el
 * constructor normal, si no, el constructor sintético con valores por defecto.
 */
class MapaRedResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MapaRedResponse>() {

    /**
     * The position of each name here is the index selectName returns, so it must match the when
     * branches in fromJson; reordering one side without the other sends values to the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "sin_cambios",
        "version",
        "generado",
        "sitios",
        "cajas",
        "cables",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "version")

    private val nullableListOfSitioRedDtoAdapter: JsonAdapter<List<SitioRedDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SitioRedDto::class.java),
            emptySet(),
            "sitios",
        )

    private val nullableListOfCajaRedDtoAdapter: JsonAdapter<List<CajaRedDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CajaRedDto::class.java),
            emptySet(),
            "cajas",
        )

    private val nullableListOfCableRedDtoAdapter: JsonAdapter<List<CableRedDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CableRedDto::class.java),
            emptySet(),
            "cables",
        )

    /**
     * Caches the defaults constructor found by reflection so the lookup is normally done once per
     * adapter; concurrent first calls may each do the lookup, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<MapaRedResponse>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(MapaRedResponse)"

    override fun fromJson(reader: JsonReader): MapaRedResponse {
        var ok: Boolean? = null
        var sin_cambios: Boolean? = null
        var version: String? = null
        var generado: String? = null
        var sitios: List<SitioRedDto>? = null
        var cajas: List<CajaRedDto>? = null
        var cables: List<CableRedDto>? = null
        // Starts with every bit set; bit n (0x1 for ok up to 0x40 for cables) is cleared when key
        // n is read, even if its value is JSON null.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    sin_cambios = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    generado = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    sitios = nullableListOfSitioRedDtoAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    cajas = nullableListOfCajaRedDtoAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    cables = nullableListOfCableRedDtoAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                -1 -> {
                    // Names not in options are skipped together with their values, so extra keys
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffffff80 has only the low seven bits clear, meaning all seven keys were read. Example:
        // a body with just ok and sitios leaves mask at 0xffffffee, so this test fails and the
        // defaults constructor is used.
        if (mask == 0xffffff80.toInt()) {
            return MapaRedResponse(
                ok,
                sin_cambios,
                version,
                generado,
                sitios,
                cajas,
                cables,
            )
        }

        // The parameter types must match exactly: boxed Boolean (so null is allowed), String,
        // three Lists, then the int mask and the marker type; a mismatch makes
        // getDeclaredConstructor throw.
        val localConstructor = constructorRef ?: MapaRedResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            String::class.java,
            String::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // Each set bit in mask makes the constructor use that parameter's declared default instead
        // of the passed value; every default here is null, so the result equals what the direct
        // call would give.
        return localConstructor.newInstance(
            ok,
            sin_cambios,
            version,
            generado,
            sitios,
            cajas,
            cables,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapaRedResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All seven names are always written; whether a null value actually appears in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("sin_cambios")
        nullableBooleanAdapter.toJson(writer, value_.sin_cambios)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("generado")
        nullableStringAdapter.toJson(writer, value_.generado)
        writer.name("sitios")
        nullableListOfSitioRedDtoAdapter.toJson(writer, value_.sitios)
        writer.name("cajas")
        nullableListOfCajaRedDtoAdapter.toJson(writer, value_.cajas)
        writer.name("cables")
        nullableListOfCableRedDtoAdapter.toJson(writer, value_.cables)
        writer.endObject()
    }
}
