/*
 * Holds two required values, id_reporte and tipo_audio, with no defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LlamarAudioBody(
    val id_reporte: Int,
    val tipo_audio: String,
)
