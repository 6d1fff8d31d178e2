/*
 * Converts JSON objects to and from MiKitResponse for Moshi, using one delegate adapter per field,
 * each obtained from the Moshi instance when the adapter is built. fromJson walks the object's
 * keys, matches each one against options by position, and decodes its value through the matching
 * delegate. Each key it reads clears one bit in a mask, and that mask then picks either the plain
 * constructor or a cached reflective default-arguments constructor to build the result. toJson
 * writes all thirteen keys in a fixed order through the same delegates.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MiKitResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MiKitResponse>() {
    /**
     * The position of each name here is the index selectName returns and the mask bit fromJson
     * clears, so reordering this list must be matched in the when branches and in the bit shifts.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("con_kit", "tecnico", "revision",
        "kits", "otras", "vehiculo", "casos", "actas", "adeudos", "debe_total", "descuento_semana",
        "tope_semanal", "dias_no_tiene")

    /**
     * The third argument of each moshi.adapter call is the JSON name Moshi reports in error
     * messages for that field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "con_kit")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "tecnico")

    private val nullableKitRevisionDtoAdapter: JsonAdapter<KitRevisionDto?> =
        moshi.adapter(KitRevisionDto::class.java, emptySet(), "revision")

    private val listOfKitDtoAdapter: JsonAdapter<List<KitDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitDto::class.java), emptySet(),
        "kits")

    private val listOfKitPiezaDtoAdapter: JsonAdapter<List<KitPiezaDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitPiezaDto::class.java),
        emptySet(), "otras")

    private val nullableKitVehiculoDtoAdapter: JsonAdapter<KitVehiculoDto?> =
        moshi.adapter(KitVehiculoDto::class.java, emptySet(), "vehiculo")

    private val listOfKitCasoDtoAdapter: JsonAdapter<List<KitCasoDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitCasoDto::class.java),
        emptySet(), "casos")

    private val listOfKitActaDtoAdapter: JsonAdapter<List<KitActaDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitActaDto::class.java),
        emptySet(), "actas")

    private val listOfKitAdeudoDtoAdapter: JsonAdapter<List<KitAdeudoDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KitAdeudoDto::class.java),
        emptySet(), "adeudos")

    /**
     * This single adapter serves debe_total, descuento_semana and tope_semanal.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "debe_total")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "dias_no_tiene")

    @Volatile
    private var constructorRef: Constructor<MiKitResponse>? = null

    /**
     * Expects the reader to be at the start of an object and consumes it through endObject. Keys
     * may arrive in any order, and a repeated key overwrites its earlier value.
     */
    override fun fromJson(reader: JsonReader): MiKitResponse {
        var con_kit: Boolean? = false
        var debeTotal: Double? = 0.0
        var diasNoTiene: Int? = 0
        // Starts as -1 with every bit set. Bit n stands for options index n not yet read, and each
        // branch below clears its own bit.
        var mask = -1
        // descuento_semana and tope_semanal start as copies of debeTotal's initial 0.0, before any
        // key has been read.
        var descuento_semana = debeTotal
        var tope_semanal = descuento_semana
        reader.beginObject()
        var tecnico: String?=null
        var kits: List<KitDto>? = null
        var otras: List<KitPiezaDto>? = null
        var adeudos: List<KitAdeudoDto>? = null
        var actas: List<KitActaDto>? = null

        var revision: KitRevisionDto?=null
        var vehiculo: KitVehiculoDto? = null

        var casos: List<KitCasoDto>? = null
        while (reader.hasNext()) {
            // Names not in options return -1 and have both the name and the value skipped, so
            // extra keys in the payload are ignored.
            when (reader.selectName(this.options)) {
                 -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws through Util.unexpectedNull, and the same holds for
                    // kits, otras, casos, actas, adeudos and the three numbers. Only tecnico,
                    // revision and vehiculo accept null.
                    con_kit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("con_kit",
                        "con_kit", reader)
                    // Note the mask change
                    mask = mask and 1.inv()
                }
                1 -> {
                    // An explicit null still clears bit 1. So a null tecnico reaches the
                    // constructor as null, while a missing tecnico leaves the bit set and gets the
                    // class default instead.
                    tecnico = nullableStringAdapter.fromJson(reader)
                    // Note the mask change
                    mask = mask and (1 shl 1).inv()
                }
                2-> {
                    revision = nullableKitRevisionDtoAdapter.fromJson(reader)
                    // Note the mask change
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    kits = listOfKitDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kits",
                        "kits", reader)
                    // Note the mask change
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    otras = listOfKitPiezaDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "otras", "otras", reader)
                    // Note the mask change
                    mask = mask and (1 shl 4).inv()
                }
                5 -> {
                   vehiculo = nullableKitVehiculoDtoAdapter.fromJson(reader)
                    // Note the mask change
                    mask = mask and (1 shl 5).inv()
                }
                6 -> {
                    casos = listOfKitCasoDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "casos", "casos", reader)
                    // Note the mask change
                    mask = mask and (1 shl 6).inv()
                }
                7 -> {
                    actas = listOfKitActaDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actas", "actas", reader)
                    // Note the mask change
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    adeudos = listOfKitAdeudoDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adeudos", "adeudos", reader)
                    // Note the mask change
                    mask = mask and (1 shl 8).inv()
                }
                9 -> {
                    // Note that the primitive `Double` will be autoboxed on the constructor
                    debeTotal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("debe_total",
                        "debe_total", reader)
                    // Note the mask change
                    mask = mask and (1 shl 9).inv()
                }
                10 ->{
                    // Note that the primitive `Double` will be autoboxed on the constructor
                    descuento_semana = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("descuento_semana",
                        "descuento_semana", reader)
                    // Note the mask change
                    mask = mask and (1 shl 10).inv()
                }
                11 -> {
                    // Note that the primitive `Double` will be autoboxed on the constructor
                    tope_semanal = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tope_semanal", "tope_semanal", reader)
                    // Note the mask change
                    mask = mask and (1 shl 11).inv()
                }
                12 -> {
                    // Note that the primitive `Int` will be autoboxed on the constructor
                    diasNoTiene = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dias_no_tiene",
                        "dias_no_tiene", reader)
                    // Note the mask change
                    mask = mask and (1 shl 12).inv()
                }
            }
        }
        reader.endObject()
        // -8192 has bits 0 through 12 cleared and all higher bits set, meaning all thirteen keys
        // were read. If, for example, only dias_no_tiene is missing, bit 12 (4096) stays set, the
        // mask is -4096, and the reflective path runs.
        if (mask == -8192) {

            // The !! assertions cannot fail here, because every non-nullable value was both read
            // and null-checked above.
            return MiKitResponse(con_kit!!, tecnico, revision, kits!!, otras!!, vehiculo, casos!!, actas!!, adeudos!!,
                debeTotal!!, descuento_semana!!, tope_semanal!!, diasNoTiene!!)
        }

        // Looks up the synthetic constructor that takes the thirteen parameters, then an Int for
        // the mask, then Moshi's DEFAULT_CONSTRUCTOR_MARKER type. These types must match the
        // class's declared parameters exactly, or getDeclaredConstructor throws
        // NoSuchMethodException.
        val constructorRef = this.constructorRef
            ?: MiKitResponse::class.java.getDeclaredConstructor(Boolean::class.java, String::class.java,
                KitRevisionDto::class.java,
                List::class.java, List::class.java, KitVehiculoDto::class.java,
                List::class.java, List::class.java, List::class.java, Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                this.constructorRef = it }
        // For each parameter whose mask bit is still set, the constructor substitutes
        // MiKitResponse's own default, so the placeholders and nulls passed for missing keys are
        // discarded. The trailing null fills the marker slot.
        return constructorRef.newInstance(con_kit, tecnico, revision, kits, otras, vehiculo, casos, actas, adeudos,
            debeTotal, descuento_semana, tope_semanal, diasNoTiene, mask, null)
    }

    /**
     * Writes all thirteen keys. tecnico, revision and vehiculo go through their nullable adapters,
     * so null values are handed on as null rather than omitted by this code.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: MiKitResponse?,
    ) {
        // The top-level value itself must be non-null; only the three nullable properties may be
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("con_kit")
        booleanAdapter.toJson(writer, value_.con_kit)
        writer.name("tecnico")
        nullableStringAdapter.toJson(writer, value_.tecnico)
        writer.name("revision")
        nullableKitRevisionDtoAdapter.toJson(writer, value_.revision)
        writer.name("kits")
        listOfKitDtoAdapter.toJson(writer, value_.kits)

        writer.name("otras")
        listOfKitPiezaDtoAdapter.toJson(writer, value_.otras)
        writer.name("vehiculo")
        nullableKitVehiculoDtoAdapter.toJson(writer, value_.vehiculo)
        writer.name("casos")
        listOfKitCasoDtoAdapter.toJson(writer, value_.casos)
        writer.name("actas")
        listOfKitActaDtoAdapter.toJson(writer, value_.actas)
        writer.name("adeudos")
        listOfKitAdeudoDtoAdapter.toJson(writer, value_.adeudos)
        writer.name("debe_total")
        doubleAdapter.toJson(writer, value_.debe_total)
        writer.name("descuento_semana")
        doubleAdapter.toJson(writer, value_.descuento_semana)
        writer.name("tope_semanal")
        doubleAdapter.toJson(writer, value_.tope_semanal)
        writer.name("dias_no_tiene")
        intAdapter.toJson(writer, value_.dias_no_tiene)
        writer.endObject()
    }

    /**
     * 35 is only the StringBuilder's initial capacity; the text is fixed.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("MiKitResponse").append(')')
    }
}
