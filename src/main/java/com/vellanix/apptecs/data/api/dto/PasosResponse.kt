/*
 * Describes a step-by-step service report as decoded by Moshi: identifiers, client and location,
 * nested note, box, pickup-equipment and marks objects, behaviour flags, the ordered steps and the
 * next and final blocks. Missing keys decode to null, while pasos falls back to an empty list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at compile time. sin_entrar is typed Any?, so it holds whatever
 * JSON shape arrives (map, list, string, number or boolean). The JSON key "final" maps to final_.
 */
@JsonClass(generateAdapter = true)
data class PasosResponse(
    val ok: Boolean? = null,

    val id_reporte: Int? = null,
    val id_servicio: Int? = null,
    val tipo_id: Int? = null,

    val familia: String? = null,
    val titulo: String? = null,
    val cliente: String? = null,
    val direccion: String? = null,

    val lat: Double? = null,
    val lon: Double? = null,

    val fibra: Boolean? = null,

    val nota_oficina: NotaOficinaDto? = null,
    val caja: CajaPasosDto? = null,
    val equipo_recoger: List<EquipoRecogerDto>? = null,
    val marcas: MarcasDto? = null,

    val exige_llegada: Boolean? = null,
    val de_red: Boolean? = null,

    val permite_sin_entrar: Boolean? = null,

    val sin_entrar: Any? = null,

    val cambiar_equipo: Boolean? = null,
    val cambiar_equipo_motivos: List<MotivoCambioEquipoDto>? = null,

    val pasos: List<PasoDto> = emptyList(),

    val siguiente: String? = null,

    @Json(name = "final")
    val final_: FinalPasosDto? = null
)
