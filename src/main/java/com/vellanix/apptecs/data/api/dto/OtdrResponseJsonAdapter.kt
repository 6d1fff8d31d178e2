/*
 * Converts OtdrResponse to and from JSON objects with Moshi, handing each property's value to a
 * per-type adapter fetched once in the constructor. Reading walks the object's keys, keeps each
 * recognized value in a local and clears that key's bit in an int mask, skipping unknown keys.
 * When every key was present the primary constructor is called directly; otherwise a reflective
 * Kotlin default-argument constructor, looked up once and cached, receives the mask so that absent
 * properties take their declared defaults. Writing emits all seventeen keys in one fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OtdrResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OtdrResponse>() {
    /**
     * Lazily cached default-argument constructor; concurrent first reads may each look it up and
     * store it, and any of those lookups serves equally, so only the reflection cost repeats.
     */
    @Volatile
    private var constructorRef: Constructor<OtdrResponse>? = null

    /**
     * The index of a name here is what selectName returns, and it must match both the when branch
     * in fromJson and the bit cleared there: "ok" is 0 with bit 0x1, "tabla" is 16 with bit
     * 0x10000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "sentido",
        "opciones",
        "lambda",
        "lambdas",
        "d",
        "partida",
        "fin",
        "total_m",
        "total_fibra_m",
        "resumen",
        "perdida_txt",
        "eventos",
        "linea",
        "punto",
        "de_a",
        "tabla",
    )

    /**
     * Boxed Java types are requested so JSON null reads as Kotlin null; adapters are shared across
     * properties of one type, and the string names only the first user, e.g. the Int adapter also
     * reads lambda.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "sentido")

    private val nullableListOfOtdrOpcionDtoAdapter: JsonAdapter<List<OtdrOpcionDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, OtdrOpcionDto::class.java),
            emptySet(),
            "opciones",
        )

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "lambdas",
        )

    /**
     * Shared by d, total_m and total_fibra_m.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "d")

    /**
     * Read for both partida and fin.
     */
    private val nullableOtdrPuntoDtoAdapter: JsonAdapter<OtdrPuntoDto?> =
        moshi.adapter(OtdrPuntoDto::class.java, emptySet(), "partida")

    /**
     * Shared by resumen, perdida_txt and de_a.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "resumen")

    private val nullableListOfOtdrEventoDtoAdapter: JsonAdapter<List<OtdrEventoDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, OtdrEventoDto::class.java),
            emptySet(),
            "eventos",
        )

    /**
     * Decodes an array of number arrays, e.g. [[1.0, 2.5], [3.0, 4.0]] becomes two inner lists of
     * two Double values each.
     */
    private val nullableListOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
            ),
            emptySet(),
            "linea",
        )

    private val nullableOtdrPuntoUbicadoDtoAdapter: JsonAdapter<OtdrPuntoUbicadoDto?> =
        moshi.adapter(OtdrPuntoUbicadoDto::class.java, emptySet(), "punto")

    private val nullableListOfOtdrFilaDtoAdapter: JsonAdapter<List<OtdrFilaDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, OtdrFilaDto::class.java),
            emptySet(),
            "tabla",
        )

    /**
     * Capacity 34 is exactly the built length: 21 for the prefix with its opening parenthesis, 12
     * for the type name, 1 for the closing one.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("OtdrResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): OtdrResponse {
        // Locals start null and stay null for absent keys; on the default path those nulls are
        // passed but ignored in favour of the defaults.
        var ok: Boolean? = null
        // Each bit still set marks a property absent from the JSON, to be filled by its default
        var mask = -1
        var sentido: Int? = null
        var opciones: List<OtdrOpcionDto>? = null
        var lambda: Int? = null
        var lambdas: List<Int>? = null
        var d: Double? = null
        var partida: OtdrPuntoDto? = null
        var fin: OtdrPuntoDto? = null
        var totalM: Double? = null
        var totalFibra: Double? = null
        var resumen: String? = null
        var perdidaTxt: String? = null
        var eventos: List<OtdrEventoDto>? = null
        var linea: List<List<Double>>? = null
        var punto: OtdrPuntoUbicadoDto? = null
        var deA: String? = null
        var tabla: List<OtdrFilaDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Matches the next key against options and returns its index, or -1 for a key not
            // listed there.
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    // A key present with an explicit JSON null still clears its bit, so the
                    // property becomes null rather than its default; a repeated key simply
                    // overwrites the earlier value.
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    sentido = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    opciones = nullableListOfOtdrOpcionDtoAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    lambda = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    lambdas = nullableListOfIntAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    d = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    partida = nullableOtdrPuntoDtoAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    fin = nullableOtdrPuntoDtoAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    totalM = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    totalFibra = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    resumen = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    perdidaTxt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    eventos = nullableListOfOtdrEventoDtoAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }
                13 -> {
                    linea = nullableListOfListOfDoubleAdapter.fromJson(reader)
                    mask = mask and 0x2000.inv()
                }
                14 -> {
                    punto = nullableOtdrPuntoUbicadoDtoAdapter.fromJson(reader)
                    mask = mask and 0x4000.inv()
                }
                15 -> {
                    deA = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8000.inv()
                }
                16 -> {
                    tabla = nullableListOfOtdrFilaDtoAdapter.fromJson(reader)
                    mask = mask and 0x10000.inv()
                }
                -1 -> {
                    // Unknown keys are consumed along with their whole value, whatever its shape,
                    // so the loop continues at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before any object is built.
        reader.endObject()
        // All properties were present, so no defaults are needed
        if (mask == 0x1FFFF.inv()) {
            return OtdrResponse(
                ok = ok,
                sentido = sentido,
                opciones = opciones,
                lambda = lambda,
                lambdas = lambdas,
                d = d,
                partida = partida,
                fin = fin,
                total_m = totalM,
                total_fibra_m = totalFibra,
                resumen = resumen,
                perdida_txt = perdidaTxt,
                eventos = eventos,
                linea = linea,
                punto = punto,
                de_a = deA,
                tabla = tabla,
            )
        }
        // Reached when any bit is still set, e.g. JSON lacking only "lambdas" leaves bit 0x10, so
        // mask differs from 0x1FFFF.inv(); the signature is the seventeen property types, then a
        // primitive int mask and the marker, and reflection throws if no constructor has exactly
        // that shape.
        val localConstructor: Constructor<OtdrResponse> = this.constructorRef
            ?: OtdrResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                Int::class.javaObjectType,
                List::class.java,
                Double::class.javaObjectType,
                OtdrPuntoDto::class.java,
                OtdrPuntoDto::class.java,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                OtdrPuntoUbicadoDto::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Arguments follow property declaration order, then the mask and a null for the marker
        // parameter; exceptions thrown by the constructor reach the caller wrapped in
        // InvocationTargetException.
        return localConstructor.newInstance(
            ok,
            sentido,
            opciones,
            lambda,
            lambdas,
            d,
            partida,
            fin,
            totalM,
            totalFibra,
            resumen,
            perdidaTxt,
            eventos,
            linea,
            punto,
            deA,
            tabla,
            mask,
            null,
        )
    }

    /**
     * A null value is rejected here; wrapping the adapter with nullSafe() writes JSON null
     * instead.
     */
    override fun toJson(writer: JsonWriter, value_: OtdrResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, null ones included; whether a null property's key appears
        // depends on the writer's serializeNulls setting, and reading does not rely on this key
        // order.
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("sentido")
        nullableIntAdapter.toJson(writer, value_.sentido)
        writer.name("opciones")
        nullableListOfOtdrOpcionDtoAdapter.toJson(writer, value_.opciones)
        writer.name("lambda")
        nullableIntAdapter.toJson(writer, value_.lambda)
        writer.name("lambdas")
        nullableListOfIntAdapter.toJson(writer, value_.lambdas)
        writer.name("d")
        nullableDoubleAdapter.toJson(writer, value_.d)
        writer.name("partida")
        nullableOtdrPuntoDtoAdapter.toJson(writer, value_.partida)
        writer.name("fin")
        nullableOtdrPuntoDtoAdapter.toJson(writer, value_.fin)
        writer.name("total_m")
        nullableDoubleAdapter.toJson(writer, value_.total_m)
        writer.name("total_fibra_m")
        nullableDoubleAdapter.toJson(writer, value_.total_fibra_m)
        writer.name("resumen")
        nullableStringAdapter.toJson(writer, value_.resumen)
        writer.name("perdida_txt")
        nullableStringAdapter.toJson(writer, value_.perdida_txt)
        writer.name("eventos")
        nullableListOfOtdrEventoDtoAdapter.toJson(writer, value_.eventos)
        writer.name("linea")
        nullableListOfListOfDoubleAdapter.toJson(writer, value_.linea)
        writer.name("punto")
        nullableOtdrPuntoUbicadoDtoAdapter.toJson(writer, value_.punto)
        writer.name("de_a")
        nullableStringAdapter.toJson(writer, value_.de_a)
        writer.name("tabla")
        nullableListOfOtdrFilaDtoAdapter.toJson(writer, value_.tabla)
        writer.endObject()
    }
}
