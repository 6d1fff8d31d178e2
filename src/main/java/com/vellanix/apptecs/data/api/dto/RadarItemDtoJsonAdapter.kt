/*
 * Converts between JSON objects and RadarItemDto with Moshi, reading the snake_case keys in
 * options and writing every property back under the same names. fromJson hands each value to a
 * child adapter built once in the constructor and records in a bit mask which defaulted properties
 * appeared. It then calls the primary constructor when all of them appeared, or otherwise the
 * reflective defaults constructor cached in constructorRef. id_servicio, lat and lon must be
 * present and non-null, or parsing throws.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarItemDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarItemDto>() {
    /**
     * Order matters: selectName returns a key's position in this list, so index 0 is id_servicio
     * and index 14 is equipos, matching the when branches and the mask bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_servicio",
            "no_servicio", "cliente", "direccion", "referencia", "lat", "lon", "distancia_m",
            "estado", "dias", "fecha_ref", "adeudo", "meses_adeudo", "telefonos", "equipos")

    /**
     * Serves only the required id_servicio; the nullable Int fields use nullableIntAdapter, built
     * from the boxed Integer type so a JSON null can come back as null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "id_servicio")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "no_servicio")

    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter(Double::class.java, emptySet(), "lat")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "distancia_m")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "adeudo")

    /**
     * The list adapters are built from parameterized types so the element class survives erasure;
     * each element is decoded by whatever adapter Moshi resolves for that DTO.
     */
    private val nullableListOfRadarTelefonoDtoAdapter: JsonAdapter<List<RadarTelefonoDto>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RadarTelefonoDto::class.java),
            emptySet(), "telefonos")

    private val nullableListOfRadarEquipoResumenDtoAdapter: JsonAdapter<List<RadarEquipoResumenDto>?>
            = moshi.adapter(Types.newParameterizedType(List::class.java, RadarEquipoResumenDto::class.java),
            emptySet(), "equipos")

    @Volatile
    private var constructorRef: Constructor<RadarItemDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RadarItemDto)"

    override fun fromJson(reader: JsonReader): RadarItemDto {
        var id_servicio: Int? = null
        var no_servicio: String? = null
        var cliente: String? = null
        var direccion: String? = null
        var referencia: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var distancia_m: Int? = null
        var estado: String? = null
        var dias: Int? = null
        var fecha_ref: String? = null
        var adeudo: Double? = null
        var meses_adeudo: Int? = null
        var telefonos: List<RadarTelefonoDto>? = null
        var equipos: List<RadarEquipoResumenDto>? = null
        // Starts with all bits set; a branch clears bit i when it reads key i, but only defaulted
        // parameters have a bit, so bits 0, 5 and 6 (id_servicio, lat, lon) always stay set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Index -1 means the key is not in options; both its name and its value are skipped,
            // so extra server fields do not stop parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails here with unexpectedNull because id_servicio is a non-null
                    // Int; an absent key is caught later as missingProperty.
                    id_servicio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_servicio",
                            "id_servicio", reader)
                }
                1 -> {
                    no_servicio = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffd clears bit 1 for no_servicio, and each later branch clears the
                    // bit equal to its index, e.g. 0xfffff7ff clears bit 11 for adeudo. A repeated
                    // key overwrites the value, and clearing the bit again changes nothing.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cliente = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    direccion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    referencia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat",
                            reader)
                }
                6 -> {
                    lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon",
                            reader)
                }
                7 -> {
                    distancia_m = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    estado = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    fecha_ref = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    adeudo = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    meses_adeudo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    telefonos = nullableListOfRadarTelefonoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    equipos = nullableListOfRadarEquipoResumenDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 0xffff8061 is the mask with bits 1–4 and 7–14 cleared, meaning every defaulted key was
        // seen. Example: JSON lacking only equipos leaves bit 14 set, giving 0xffffc061, so the
        // reflective branch runs and the class default fills equipos. A key present with value
        // null still counts as seen, so that property becomes null rather than its default.
        if (mask0 == 0xffff8061.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarItemDto(
                id_servicio = id_servicio ?: throw Util.missingProperty("id_servicio",
                        "id_servicio", reader),
                no_servicio = no_servicio,
                cliente = cliente,
                direccion = direccion,
                referencia = referencia,
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
                distancia_m = distancia_m,
                estado = estado,
                dias = dias,
                fecha_ref = fecha_ref,
                adeudo = adeudo,
                meses_adeudo = meses_adeudo,
                telefonos = telefonos,
                equipos = equipos
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor; we account for default
            // primitives (and nulls for reference types)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarItemDto> = this.constructorRef ?:
                    RadarItemDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                    String::class.java, Double::class.javaObjectType, Int::class.javaObjectType,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then mask0 tells the synthetic
            // constructor which parameters to replace with defaults, and null fills the marker
            // slot; the required values are checked first, so a missing one throws
            // missingProperty.
            return localConstructor.newInstance(
				id_servicio ?: throw Util.missingProperty("id_servicio", "id_servicio", reader),
				no_servicio,
				cliente,
				direccion,
				referencia,
				lat ?: throw Util.missingProperty("lat", "lat", reader),
				lon ?: throw Util.missingProperty("lon", "lon", reader),
				distancia_m,
				estado,
				dias,
				fecha_ref,
				adeudo,
				meses_adeudo,
                telefonos, equipos, mask0, null)
        }
    }

    /**
     * Writes all fifteen keys in a fixed order; null properties pass through the nullable adapters
     * as JSON null, and whether the key stays in the output depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: RadarItemDto?) {
        if (value_ == null) {
            // A null DTO is rejected here; wrapping this adapter with nullSafe() turns null into a
            // JSON null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_servicio")
        intAdapter.toJson(writer, value_.id_servicio)
        writer.name("no_servicio")
        nullableStringAdapter.toJson(writer, value_.no_servicio)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value_.cliente)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value_.direccion)
        writer.name("referencia")
        nullableStringAdapter.toJson(writer, value_.referencia)
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        doubleAdapter.toJson(writer, value_.lon)
        writer.name("distancia_m")
        nullableIntAdapter.toJson(writer, value_.distancia_m)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value_.estado)
        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)
        writer.name("fecha_ref")
        nullableStringAdapter.toJson(writer, value_.fecha_ref)
        writer.name("adeudo")
        nullableDoubleAdapter.toJson(writer, value_.adeudo)
        writer.name("meses_adeudo")
        nullableIntAdapter.toJson(writer, value_.meses_adeudo)
        writer.name("telefonos")
        nullableListOfRadarTelefonoDtoAdapter.toJson(writer, value_.telefonos)
        writer.name("equipos")
        nullableListOfRadarEquipoResumenDtoAdapter.toJson(writer, value_.equipos)
        writer.endObject()
    }
}
