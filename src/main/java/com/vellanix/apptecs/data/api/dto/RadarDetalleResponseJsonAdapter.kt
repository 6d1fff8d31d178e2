/*
 * Converts between JSON objects and RadarDetalleResponse with Moshi, using one delegate adapter
 * per property, each built once from the Moshi instance passed in. fromJson matches keys against a
 * fixed options table and records in a bitmask which of the seven keys appeared. When every key is
 * present it calls the primary constructor directly; otherwise it calls the defaults constructor,
 * which it finds by reflection once and then caches. toJson writes the same seven names in the
 * same fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class RadarDetalleResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarDetalleResponse>() {
    /**
     * The order of these names sets the index that selectName returns (0 to 6) and the mask bit
     * that each field clears in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "servicio", "telefonos",
        "equipos", "evidencias", "pagos_recientes", "recuperar")

    /**
     * This adapter is for non-null Boolean, so an explicit JSON null for "ok" is rejected in
     * fromJson rather than stored.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    /**
     * The nullable adapters accept JSON null and store it as a Kotlin null, which is different
     * from the key being absent.
     */
    private val nullableRadarDetalleServicioDtoAdapter: JsonAdapter<RadarDetalleServicioDto?> =
        moshi.adapter(RadarDetalleServicioDto::class.java, emptySet(), "servicio")

    private val nullableListOfRadarTelefonoDtoAdapter:
            JsonAdapter<List<RadarTelefonoDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RadarTelefonoDto::class.java),
            emptySet(), "telefonos")

    private val nullableListOfRadarDetalleEquipoDtoAdapter:
            JsonAdapter<List<RadarDetalleEquipoDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RadarDetalleEquipoDto::class.java),
            emptySet(), "equipos")

    private val nullableListOfRadarEvidenciaDtoAdapter:
            JsonAdapter<List<RadarEvidenciaDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RadarEvidenciaDto::class.java),
            emptySet(), "evidencias")

    private val nullableListOfRadarPagoRecienteDtoAdapter:
            JsonAdapter<List<RadarPagoRecienteDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RadarPagoRecienteDto::class.java),
            emptySet(), "pagos_recientes")

    private val nullableRadarRecuperarInfoDtoAdapter: JsonAdapter<RadarRecuperarInfoDto?> =
        moshi.adapter(RadarRecuperarInfoDto::class.java, emptySet(), "recuperar")

    /**
     * Volatile so a constructor found by one thread is visible to others; concurrent first calls
     * may each look it up, but all of them store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RadarDetalleResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RadarDetalleResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RadarDetalleResponse {
        // False only gives the variable a value; if "ok" is absent, bit 0 stays set and the
        // defaults constructor ignores this argument.
        var ok: Boolean? = false
        var servicio: RadarDetalleServicioDto? = null
        var telefonos: List<RadarTelefonoDto>? = null
        var equipos: List<RadarDetalleEquipoDto>? = null
        var evidencias: List<RadarEvidenciaDto>? = null
        var pagos_recientes: List<RadarPagoRecienteDto>? = null
        var recuperar: RadarRecuperarInfoDto? = null
        // Starts with all bits set, and each key that is read clears its own bit (index n clears
        // bit n).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null for "ok" throws the exception that Util.unexpectedNull builds, naming
                    // the field and the reader's path.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    servicio = nullableRadarDetalleServicioDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    telefonos = nullableListOfRadarTelefonoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    equipos = nullableListOfRadarDetalleEquipoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    evidencias = nullableListOfRadarEvidenciaDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    pagos_recientes = nullableListOfRadarPagoRecienteDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    recuperar = nullableRadarRecuperarInfoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown key is skipped along with its whole value; a repeated known key
                    // overwrites the earlier value and leaves the mask unchanged.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality holds only when bits 0 to 6 are all cleared. Example: with only "ok" and
        // "servicio" present, mask0 is 0xfffffffc, so the reflective path applies defaults for the
        // other five fields.
        if (mask0 == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadarDetalleResponse(
                ok = ok!!,
                servicio = servicio,
                telefonos = telefonos,
                equipos = equipos,
                evidencias = evidencias,
                pagos_recientes = pagos_recientes,
                recuperar = recuperar
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RadarDetalleResponse> = this.constructorRef ?:
                RadarDetalleResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                RadarDetalleServicioDto::class.java, List::class.java, List::class.java,
                List::class.java, List::class.java, RadarRecuperarInfoDto::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Cached after the first lookup, so later partial objects skip
                    // getDeclaredConstructor. The signature is the seven property types plus the
                    // Int mask and Moshi's marker type.
                    this.constructorRef = it
                }
            // mask0 tells the defaults constructor which parameters to replace with their declared
            // defaults, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                ok,
                servicio,
                telefonos,
                equipos,
                evidencias,
                pagos_recientes,
                recuperar,
                mask0,
                null
            )
        }
    }

    /**
     * This adapter never writes a top-level null itself; callers must wrap it with nullSafe for
     * that.
     */
    override fun toJson(writer: JsonWriter, value_: RadarDetalleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        // Every property name is emitted in the same order as options. Whether a null property's
        // name actually appears depends on the writer's serializeNulls setting.
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("servicio")
        nullableRadarDetalleServicioDtoAdapter.toJson(writer, value_.servicio)
        writer.name("telefonos")
        nullableListOfRadarTelefonoDtoAdapter.toJson(writer, value_.telefonos)
        writer.name("equipos")
        nullableListOfRadarDetalleEquipoDtoAdapter.toJson(writer, value_.equipos)
        writer.name("evidencias")
        nullableListOfRadarEvidenciaDtoAdapter.toJson(writer, value_.evidencias)
        writer.name("pagos_recientes")
        nullableListOfRadarPagoRecienteDtoAdapter.toJson(writer, value_.pagos_recientes)
        writer.name("recuperar")
        nullableRadarRecuperarInfoDtoAdapter.toJson(writer, value_.recuperar)
        writer.endObject()
    }
}
