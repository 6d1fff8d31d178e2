package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Un servicio conectado a una caja, con su estado de señal y ping.
 *  Todos los campos pueden llegar `null`. */
@JsonClass(generateAdapter = true)
data class CajaVivoServicio(
    val servicio: String? = null,
    val cliente: String? = null,
    val etiqueta: String? = null,
    val situacion: String? = null,
    val estado: String? = null,
    /** Señal de recepción; null si no se informó. */
    val senal: Double? = null,
    /** Estado del ping (o null). */
    val ping: String? = null,
    /** Latencia del ping en ms; null si no se informó. */
    val ping_ms: Double? = null,
    val desde: String? = null,
)
