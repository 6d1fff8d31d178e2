/*
 * Reads and writes EvidenciaResponse as JSON, passing each property to an adapter obtained from
 * Moshi, including a list adapter for the checklist items. fromJson collects values into locals
 * and records in a bitmask which of the six properties with constructor defaults appeared. If all
 * six appeared, it calls the primary constructor directly. Otherwise it calls Kotlin's
 * default-arguments constructor, which is found once by reflection and then cached, so absent
 * properties receive their declared defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EvidenciaResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EvidenciaResponse>() {

    /**
     * Positions in this list are the indices that selectName returns, and both the when branches
     * and the mask bits in fromJson depend on them; reordering names would mis-assign fields and
     * bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "grupo", "checklist", "resumen", "id_servicio", "pin", "senal", "visita", 
        "exige_llegada", "etiqueta"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "grupo"
    )

    /**
     * The parameterized List type lets Moshi resolve an element adapter, so each checklist entry
     * is parsed by whatever adapter Moshi holds for EvidenciaItemDto.
     */
    private val listOfEvidenciaItemDtoAdapter: JsonAdapter<List<EvidenciaItemDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, EvidenciaItemDto::class.java), 
        emptySet(), "checklist"
    )

    private val nullableEvidenciaResumenDtoAdapter: JsonAdapter<EvidenciaResumenDto?> = moshi.adapter(
        EvidenciaResumenDto::class.java, emptySet(), "resumen"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "id_servicio"
    )

    private val nullablePinDtoAdapter: JsonAdapter<PinDto?> = moshi.adapter(
        PinDto::class.java, emptySet(), "pin"
    )

    private val nullableSenalInstalacionDtoAdapter: JsonAdapter<SenalInstalacionDto?> = moshi.adapter(
        SenalInstalacionDto::class.java, emptySet(), "senal"
    )

    private val nullableVisitaFotosDtoAdapter: JsonAdapter<VisitaFotosDto?> = moshi.adapter(
        VisitaFotosDto::class.java, emptySet(), "visita"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(), "exige_llegada"
    )

    private val nullableEtiquetaDtoAdapter: JsonAdapter<EtiquetaDto?> = moshi.adapter(
        EtiquetaDto::class.java, emptySet(), "etiqueta"
    )

    /**
     * Cached default-arguments constructor; it is volatile so that a reference stored by one
     * thread is visible to others, and a lost race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EvidenciaResponse>? = null

    override fun toString(): String =
        buildString(39) {
            append("GeneratedJsonAdapter(")
            append("EvidenciaResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): EvidenciaResponse {
        var grupo: String? = null
        var checklist: List<EvidenciaItemDto>? = null
        var resumen: EvidenciaResumenDto? = null
        var id_servicio: Int? = null
        var pin: PinDto? = null
        var senal: SenalInstalacionDto? = null
        var visita: VisitaFotosDto? = null
        // Starts as false rather than null, so the value handed to the constructor's primitive
        // boolean parameter is never null even when the key is absent.
        var exige_llegada: Boolean? = false
        var etiqueta: EtiquetaDto? = null

        // Starts with all bits set; each property at indices 3 to 8 clears its own bit when its
        // key is read, even when its value is null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> grupo = nullableStringAdapter.fromJson(reader)
                // checklist may stay unset until the final check, but an explicit null throws
                // immediately.
                1 -> checklist = listOfEvidenciaItemDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("checklist", "checklist", reader)
                2 -> resumen = nullableEvidenciaResumenDtoAdapter.fromJson(reader)
                3 -> {
                    id_servicio = nullableIntAdapter.fromJson(reader)
                    // The bit position equals the option index, which is also the parameter
                    // position in the constructor's default mask.
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    pin = nullablePinDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> {
                    senal = nullableSenalInstalacionDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 5).inv()
                }
                6 -> {
                    visita = nullableVisitaFotosDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }
                7 -> {
                    exige_llegada = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("exige_llegada", "exige_llegada", reader)
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    etiqueta = nullableEtiquetaDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        
        // Example: if every defaulted key arrives, bits 3 through 8 (8+16+32+64+128+256 = 504) are
        // cleared from -1, and the primary constructor runs with no reflection.
        return if (mask == 0xfffffe07.toInt()) { // -505: todos los campos con valor por defecto presentes
            EvidenciaResponse(
                grupo = grupo,
                checklist = checklist ?: throw Util.missingProperty("checklist", "checklist", reader),
                resumen = resumen,
                id_servicio = id_servicio,
                pin = pin,
                senal = senal,
                visita = visita,
                exige_llegada = exige_llegada!!,
                etiqueta = etiqueta
            )
        } else {
            // Worked case: with only id_servicio and pin present, the mask is -1 with bits 3 and 4
            // cleared, which is -25. Bits 5 to 8 stay set, so senal, visita, exige_llegada and
            // etiqueta take their declared defaults. The lookup signature is the nine properties,
            // then the Int mask and the marker type.
            val localConstructor = constructorRef ?: EvidenciaResponse::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                EvidenciaResumenDto::class.java,
                Int::class.javaObjectType,
                PinDto::class.java,
                SenalInstalacionDto::class.java,
                VisitaFotosDto::class.java,
                Boolean::class.javaPrimitiveType,
                EtiquetaDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            
            // Values for parameters whose bit is set are still passed as null or false but are
            // replaced by the defaults; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                grupo,
                checklist ?: throw Util.missingProperty("checklist", "checklist", reader),
                resumen,
                id_servicio,
                pin,
                senal,
                visita,
                exige_llegada,
                etiqueta,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EvidenciaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // All nine names are written in declaration order, whether or not a value equals its
        // default.
        writer.name("grupo")
        nullableStringAdapter.toJson(writer, value.grupo)
        writer.name("checklist")
        listOfEvidenciaItemDtoAdapter.toJson(writer, value.checklist)
        writer.name("resumen")
        nullableEvidenciaResumenDtoAdapter.toJson(writer, value.resumen)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value.id_servicio)
        writer.name("pin")
        nullablePinDtoAdapter.toJson(writer, value.pin)
        writer.name("senal")
        nullableSenalInstalacionDtoAdapter.toJson(writer, value.senal)
        writer.name("visita")
        nullableVisitaFotosDtoAdapter.toJson(writer, value.visita)
        writer.name("exige_llegada")
        booleanAdapter.toJson(writer, value.exige_llegada)
        writer.name("etiqueta")
        nullableEtiquetaDtoAdapter.toJson(writer, value.etiqueta)
        writer.endObject()
    }
}
