package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Un bono de rapidez de MisBonosResponse: de la llegada de la camioneta a la activación. id (el
 * del reporte) es requerido; las demás claves que falten toman su valor por omisión.
 */
@JsonClass(generateAdapter = true)
data class RapidezBonoDto(
    val id:          Int,
    val no_servicio: String? = null,
    val cliente:     String? = null,
    val fecha_out:   String? = null,
    val minutos:     Int?    = null,
    val estado:      String  = "",
    val monto:       Double  = 0.0,
    val apelacion:   ApelacionBonoDto? = null,
    val apelable:    Boolean = false,
)
