/*
 * Converts MapaResponse to and from JSON through Moshi, giving each field its own adapter that is
 * built once when the adapter is created. fromJson reads keys in any order into local variables
 * and rejects a null or absent "servicio" or "es_fibra". It also records in a bit mask which of
 * "trayectoria", "torre" and "naps_regla" were seen. When all three were seen it calls the
 * constructor directly; otherwise it calls a defaults constructor found by reflection and cached
 * in a volatile field, so omitted fields take the class's defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ## MapaResponseJsonAdapter
 *
 * Moshi adapter for [MapaResponse].
 * "servicio" and "es_fibra" are required; the remaining fields may be null.
 */
@OptIn(ExperimentalStdlibApi::class)
class MapaResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapaResponse>() {

    /**
     * Each name's position is the index that selectName returns, so the branches in fromJson
     * depend on this order; reordering names without renumbering branches would assign values to
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "servicio", "es_fibra", "nap", "nodo", "drop",
        "naps_cercanas", "trayectoria", "torre", "naps_regla"
    )

    private val mapaServicioDtoAdapter = moshi.adapter<MapaServicioDto>(MapaServicioDto::class.java, emptySet(), "servicio")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "es_fibra")
    private val nullableMapaNapDtoAdapter = moshi.adapter<MapaNapDto>(MapaNapDto::class.java, emptySet(), "nap")
    private val nullableMapaNodoDtoAdapter = moshi.adapter<MapaNodoDto>(MapaNodoDto::class.java, emptySet(), "nodo")
    private val nullableMapaDropDtoAdapter = moshi.adapter<MapaDropDto>(MapaDropDto::class.java, emptySet(), "drop")
    private val nullableListOfMapaNapCercanaDtoAdapter = moshi.adapter<List<MapaNapCercanaDto>?>(
            Types.newParameterizedType(List::class.java, MapaNapCercanaDto::class.java),
            emptySet(), "naps_cercanas"
        )
    private val nullableMapaTrayectoriaDtoAdapter = moshi.adapter<MapaTrayectoriaDto>(MapaTrayectoriaDto::class.java, emptySet(), "trayectoria")
    private val nullableMapaTorreDtoAdapter = moshi.adapter<MapaTorreDto>(MapaTorreDto::class.java, emptySet(), "torre")
    private val nullableMapaNapsReglaDtoAdapter = moshi.adapter<MapaNapsReglaDto>(MapaNapsReglaDto::class.java, emptySet(), "naps_regla")

    @Volatile
    private var constructorRef: Constructor<MapaResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MapaResponse)"

    override fun fromJson(reader: JsonReader): MapaResponse {
        // A JSON null for a required key throws at once, so a required local still null after the
        // loop means its key was absent. If a key repeats, its later value overwrites the earlier
        // one.
        var servicio: MapaServicioDto? = null
        var esFibra: Boolean? = null
        var nap: MapaNapDto? = null
        var nodo: MapaNodoDto? = null
        var drop: MapaDropDto? = null
        var napsCercanas: List<MapaNapCercanaDto>? = null
        var trayectoria: MapaTrayectoriaDto? = null
        var torre: MapaTorreDto? = null
        var napsRegla: MapaNapsReglaDto? = null

        // Cleared bits mark the defaulted parameters that were present in the JSON
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    servicio = mapaServicioDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("servicio", "servicio", reader)
                }
                1 -> {
                    esFibra = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("es_fibra", "es_fibra", reader)
                }
                2 -> {
                    nap = nullableMapaNapDtoAdapter.fromJson(reader)
                }
                3 -> {
                    nodo = nullableMapaNodoDtoAdapter.fromJson(reader)
                }
                4 -> {
                    drop = nullableMapaDropDtoAdapter.fromJson(reader)
                }
                5 -> {
                    napsCercanas = nullableListOfMapaNapCercanaDtoAdapter.fromJson(reader)
                }
                6 -> {
                    trayectoria = nullableMapaTrayectoriaDtoAdapter.fromJson(reader)
                    // A key given as explicit null still clears its bit, so null is passed to the
                    // constructor instead of that parameter's default.
                    mask1 = mask1 and 0x40.inv() // bit 6
                }
                7 -> {
                    torre = nullableMapaTorreDtoAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv() // bit 7
                }
                8 -> {
                    napsRegla = nullableMapaNapsReglaDtoAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100.inv() // bit 8
                }
                -1 -> {
                    // selectName returns -1 without consuming the unknown name, so both the name
                    // and its value are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffe3f is -1 with bits 6, 7 and 8 (0x1c0) cleared, so this branch runs only when all
        // three defaulted keys appeared. For example, a body with "trayectoria" and "torre" but no
        // "naps_regla" leaves mask1 at 0xffffff3f and skips this branch.
        if (mask1 == 0xfffffe3f.toInt()) {
            return MapaResponse(
                servicio = servicio ?: throw Util.missingProperty("servicio", "servicio", reader),
                es_fibra = esFibra ?: throw Util.missingProperty("es_fibra", "es_fibra", reader),
                nap = nap,
                nodo = nodo,
                drop = drop,
                naps_cercanas = napsCercanas,
                trayectoria = trayectoria,
                torre = torre,
                naps_regla = napsRegla
            )
        }

        // The defaults constructor takes the nine fields plus the mask and a marker, and a set bit
        // makes it use that parameter's default; in the example above naps_regla gets its default
        // while the other two keep their parsed values.
        val localConstructor = constructorRef
            ?: MapaResponse::class.java.getDeclaredConstructor(
                MapaServicioDto::class.java,
                Boolean::class.javaPrimitiveType,
                MapaNapDto::class.java,
                MapaNodoDto::class.java,
                MapaDropDto::class.java,
                List::class.java,
                MapaTrayectoriaDto::class.java,
                MapaTorreDto::class.java,
                MapaNapsReglaDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // The required checks run again here and throw before newInstance if a key is absent; the
        // trailing null fills the marker slot.
        return localConstructor.newInstance(
            servicio ?: throw Util.missingProperty("servicio", "servicio", reader),
            esFibra ?: throw Util.missingProperty("es_fibra", "es_fibra", reader),
            nap,
            nodo,
            drop,
            napsCercanas,
            trayectoria,
            torre,
            napsRegla,
            mask1,
            null
        )
    }

    /**
     * A null model is rejected instead of being written as JSON null, so nullable use needs this
     * adapter wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: MapaResponse?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("servicio")
        mapaServicioDtoAdapter.toJson(writer, value_.servicio)
        writer.name("es_fibra")
        booleanAdapter.toJson(writer, value_.es_fibra)
        writer.name("nap")
        nullableMapaNapDtoAdapter.toJson(writer, value_.nap)
        writer.name("nodo")
        nullableMapaNodoDtoAdapter.toJson(writer, value_.nodo)
        writer.name("drop")
        nullableMapaDropDtoAdapter.toJson(writer, value_.drop)
        writer.name("naps_cercanas")
        nullableListOfMapaNapCercanaDtoAdapter.toJson(writer, value_.naps_cercanas)
        writer.name("trayectoria")
        nullableMapaTrayectoriaDtoAdapter.toJson(writer, value_.trayectoria)
        writer.name("torre")
        nullableMapaTorreDtoAdapter.toJson(writer, value_.torre)
        writer.name("naps_regla")
        nullableMapaNapsReglaDtoAdapter.toJson(writer, value_.naps_regla)
        writer.endObject()
    }
}
