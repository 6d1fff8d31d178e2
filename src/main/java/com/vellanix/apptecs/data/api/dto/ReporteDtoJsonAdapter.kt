/*
 * Converts ReporteDto objects to and from JSON objects for Moshi, using one table of field names
 * whose positions drive the reading switch. Reading stores each recognised property in a local
 * variable. It rejects explicit nulls and absent keys for the required properties, and it tracks
 * seven optional properties in a bitmask. When all seven appeared it calls the primary
 * constructor; otherwise it calls the Kotlin defaults constructor, which it finds by reflection
 * and caches. Writing emits all 29 properties in table order through the same typed sub-adapters,
 * while reading skips unknown JSON names instead of rejecting them.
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
 * Built from the Moshi instance it delegates to. Its only mutable state is the cached constructor,
 * so one instance can serve every read and write.
 */
class ReporteDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReporteDto>() {
    /**
     * A name's position in this list is the number selectName returns, so each when branch and
     * each mask bit in fromJson depends on this order; inserting or reordering a name means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "id_servicio",
        "no_servicio",
        "tipo_id",
        "tipo",
        "prioridad",
        "fecha_in",
        "fecha_prog",
        "progreso",
        "observaciones",
        "franja",
        "franja_txt",
        "confirmado",
        "fecha_en_ruta",
        "inicio",
        "cliente",
        "telefono",
        "telefonos",
        "direccion",
        "lat",
        "lon",
        "plan",
        "titulo_trabajo",
        "familia",
        "primera_llegada",
        "atrasado",
        "te_falta",
        "pasos_hechos",
        "pasos_total"
    )

    /**
     * One shared adapter serves every required Int property. The last argument only labels the
     * lookup for error messages, so reusing the adapter for id_servicio, tipo_id and the rest is
     * harmless.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "no_servicio")

    /**
     * Uses the boxed Integer type so a JSON null reads as Kotlin null instead of failing; franja,
     * pasos_hechos and pasos_total share it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "franja")

    /**
     * Non-null String adapter, used only for cliente; fromJson turns a null result into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cliente")

    /**
     * Built from a parameterized type so the adapter knows the element type is String, which
     * List::class alone would not carry.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "telefonos")

    /**
     * Boxed Double, so lat and lon may each be null or absent.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "atrasado")

    /**
     * Holds the defaults constructor, looked up the first time fromJson needs it. Volatile makes a
     * stored value visible to other threads; a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ReporteDto>? = null

    /**
     * Fixed label that names the target type, for debugging output only.
     */
    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("ReporteDto").append(')')
        }

    /**
     * Every property starts as null. After the loop, a null nullable field means absent or
     * explicitly null, while a null required field can only mean absent, because explicit nulls
     * throw during reading.
     */
    override fun fromJson(reader: JsonReader): ReporteDto {
        var id: Int? = null
        var id_servicio: Int? = null
        var no_servicio: String? = null
        var tipo_id: Int? = null
        var tipo: String? = null
        var prioridad: Int? = null
        var fecha_in: String? = null
        var fecha_prog: String? = null
        var progreso: Int? = null
        var observaciones: String? = null
        var franja: Int? = null
        var franja_txt: String? = null
        var confirmado: Int? = null
        var fecha_en_ruta: String? = null
        var inicio: String? = null
        var cliente: String? = null
        var telefono: String? = null
        var telefonos: List<String>? = null
        var direccion: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var plan: String? = null
        var titulo_trabajo: String? = null
        var familia: String? = null
        var primera_llegada: String? = null
        var atrasado: Boolean? = null
        var te_falta: String? = null
        var pasos_hechos: Int? = null
        var pasos_total: Int? = null
        // All 32 bits start set. Branches 22 to 28 each clear the bit matching their index, so a
        // cleared bit means that property was read, even if its value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the current name in options, or -1 when the name is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned on the
                    // next name.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required Int fails here with unexpectedNull. That error
                    // differs from the missingProperty error raised later when the key is absent.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    id_servicio = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id_servicio", "id_servicio", reader)
                }
                2 -> {
                    // Nullable fields accept both null and absence, and the two cases produce the
                    // same result.
                    no_servicio = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    tipo_id = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("tipo_id", "tipo_id", reader)
                }
                4 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    prioridad = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("prioridad", "prioridad", reader)
                }
                6 -> {
                    fecha_in = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    fecha_prog = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    progreso = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("progreso", "progreso", reader)
                }
                9 -> {
                    observaciones = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    franja = nullableIntAdapter.fromJson(reader)
                }
                11 -> {
                    franja_txt = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    confirmado = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("confirmado", "confirmado", reader)
                }
                13 -> {
                    fecha_en_ruta = nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    inicio = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    cliente = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("cliente", "cliente", reader)
                }
                16 -> {
                    telefono = nullableStringAdapter.fromJson(reader)
                }
                17 -> {
                    telefonos = nullableListOfStringAdapter.fromJson(reader)
                }
                18 -> {
                    direccion = nullableStringAdapter.fromJson(reader)
                }
                19 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                }
                20 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                }
                21 -> {
                    plan = nullableStringAdapter.fromJson(reader)
                }
                22 -> {
                    titulo_trabajo = nullableStringAdapter.fromJson(reader)
                    // Clears bit 22, since 0xffbfffff is all ones except that bit; the next six
                    // branches clear bits 23 to 28 the same way.
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    familia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    primera_llegada = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    atrasado = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    te_falta = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    pasos_hechos = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    pasos_total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // All parameters with defaults were present: use the primary constructor.
        if (mask0 == 0xe03fffff.toInt()) {
            // Required properties that never appeared throw missingProperty here; nullable ones
            // pass through as null.
            return ReporteDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                id_servicio = id_servicio ?: throw
                    Util.missingProperty("id_servicio", "id_servicio", reader),
                no_servicio = no_servicio,
                tipo_id = tipo_id ?: throw Util.missingProperty("tipo_id", "tipo_id", reader),
                tipo = tipo,
                prioridad = prioridad ?: throw
                    Util.missingProperty("prioridad", "prioridad", reader),
                fecha_in = fecha_in,
                fecha_prog = fecha_prog,
                progreso = progreso ?: throw Util.missingProperty("progreso", "progreso", reader),
                observaciones = observaciones,
                franja = franja,
                franja_txt = franja_txt,
                confirmado = confirmado ?: throw
                    Util.missingProperty("confirmado", "confirmado", reader),
                fecha_en_ruta = fecha_en_ruta,
                inicio = inicio,
                cliente = cliente ?: throw Util.missingProperty("cliente", "cliente", reader),
                telefono = telefono,
                telefonos = telefonos,
                direccion = direccion,
                lat = lat,
                lon = lon,
                plan = plan,
                titulo_trabajo = titulo_trabajo,
                familia = familia,
                primera_llegada = primera_llegada,
                atrasado = atrasado,
                te_falta = te_falta,
                pasos_hechos = pasos_hechos,
                pasos_total = pasos_total,
            )
        } else {
            // The argument types mirror the constructor's JVM signature: primitive int for
            // required Int properties, boxed Integer, Double and Boolean for the nullable ones,
            // then the int mask and the marker type that Kotlin adds to its defaults constructor.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<ReporteDto> =
                this.constructorRef ?:
                        ReporteDto::class.java.getDeclaredConstructor(Int::class.java,
                            Int::class.java, String::class.java, Int::class.java, String::class.java,
                            Int::class.java, String::class.java, String::class.java, Int::class.java,
                            String::class.java, Integer::class.java, String::class.java,
                            Int::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, List::class.java, String::class.java,
                            Double::class.javaObjectType, Double::class.javaObjectType,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, Boolean::class.javaObjectType, String::class.java,
                            Integer::class.java, Integer::class.java, Int::class.java,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            // Cached so getDeclaredConstructor normally runs once per adapter
                            // instance rather than once per object read.
                            this.constructorRef = it
                        }
            // For each defaulted parameter whose bit is still set in mask0, the Kotlin defaults
            // constructor ignores the value passed and uses the declared default. An optional
            // property missing from the JSON therefore gets its default rather than null, and the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                id_servicio ?: throw
                    Util.missingProperty("id_servicio", "id_servicio", reader),
                no_servicio,
                tipo_id ?: throw
                    Util.missingProperty("tipo_id", "tipo_id", reader),
                tipo,
                prioridad ?: throw
                    Util.missingProperty("prioridad", "prioridad", reader),
                fecha_in,
                fecha_prog,
                progreso ?: throw
                    Util.missingProperty("progreso", "progreso", reader),
                observaciones,
                franja,
                franja_txt,
                confirmado ?: throw
                    Util.missingProperty("confirmado", "confirmado", reader),
                fecha_en_ruta,
                inicio,
                cliente ?: throw
                    Util.missingProperty("cliente", "cliente", reader),
                telefono,
                telefonos,
                direccion,
                lat,
                lon,
                plan,
                titulo_trabajo,
                familia,
                primera_llegada,
                atrasado,
                te_falta,
                pasos_hechos,
                pasos_total,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes every property in the same order as options. Nullable adapters pass nulls on to the
     * writer, whose own settings decide how a null name and value are emitted.
     */
    override fun toJson(writer: JsonWriter, value_: ReporteDto?) {
        // Only non-null DTOs are written here; null output has to come from wrapping this adapter.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        // Required Int fields are written straight from non-null properties, so they always appear
        // as numbers.
        intAdapter.toJson(writer, value_.id)
        writer.name("id_servicio")
        intAdapter.toJson(writer, value_.id_servicio)
        writer.name("no_servicio")
        nullableStringAdapter.toJson(writer, value_.no_servicio)
        writer.name("tipo_id")
        intAdapter.toJson(writer, value_.tipo_id)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("prioridad")
        intAdapter.toJson(writer, value_.prioridad)
        writer.name("fecha_in")
        nullableStringAdapter.toJson(writer, value_.fecha_in)
        writer.name("fecha_prog")
        nullableStringAdapter.toJson(writer, value_.fecha_prog)
        writer.name("progreso")
        intAdapter.toJson(writer, value_.progreso)
        writer.name("observaciones")
        nullableStringAdapter.toJson(writer, value_.observaciones)
        writer.name("franja")
        nullableIntAdapter.toJson(writer, value_.franja)
        writer.name("franja_txt")
        nullableStringAdapter.toJson(writer, value_.franja_txt)
        writer.name("confirmado")
        intAdapter.toJson(writer, value_.confirmado)
        writer.name("fecha_en_ruta")
        nullableStringAdapter.toJson(writer, value_.fecha_en_ruta)
        writer.name("inicio")
        nullableStringAdapter.toJson(writer, value_.inicio)
        writer.name("cliente")
        // cliente is non-null on the object, so the plain String adapter always writes a string
        // here.
        stringAdapter.toJson(writer, value_.cliente)
        writer.name("telefono")
        nullableStringAdapter.toJson(writer, value_.telefono)
        writer.name("telefonos")
        // Writes the list as a JSON array of strings, or hands a null to the writer when the
        // property is null.
        nullableListOfStringAdapter.toJson(writer, value_.telefonos)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value_.direccion)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value_.plan)
        writer.name("titulo_trabajo")
        nullableStringAdapter.toJson(writer, value_.titulo_trabajo)
        writer.name("familia")
        nullableStringAdapter.toJson(writer, value_.familia)
        writer.name("primera_llegada")
        nullableStringAdapter.toJson(writer, value_.primera_llegada)
        writer.name("atrasado")
        // atrasado goes through the boxed Boolean adapter, so a null property reaches the writer
        // as null rather than false.
        nullableBooleanAdapter.toJson(writer, value_.atrasado)
        writer.name("te_falta")
        nullableStringAdapter.toJson(writer, value_.te_falta)
        writer.name("pasos_hechos")
        nullableIntAdapter.toJson(writer, value_.pasos_hechos)
        writer.name("pasos_total")
        nullableIntAdapter.toJson(writer, value_.pasos_total)
        // Closes the object after pasos_total, leaving the writer ready for whatever value
        // follows.
        writer.endObject()
    }
}
