/*
 * Immutable snapshot of the radar detail screen: load flags, the fetched service with its phones,
 * equipment, evidence and recent payments, info and error messages, plus separate state for the
 * pending clip-payment dialog and the recovery flow.
 */
package com.vellanix.apptecs.ui.radar

import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.data.api.dto.RadarDetalleEquipoDto
import com.vellanix.apptecs.data.api.dto.RadarDetalleServicioDto
import com.vellanix.apptecs.data.api.dto.RadarEvidenciaDto
import com.vellanix.apptecs.data.api.dto.RadarPagoRecienteDto
import com.vellanix.apptecs.data.api.dto.RadarRecuperarInfoDto
import com.vellanix.apptecs.data.api.dto.RadarTelefonoDto

/**
 * Every field has a default, so a no-argument instance is the empty, not-loading starting state,
 * and as a data class a new state can be derived with copy, changing only some fields.
 */
data class RadarDetalleUiState(
    val loading: Boolean = false,
    val hasLoadedOnce: Boolean = false,
    val servicio: RadarDetalleServicioDto? = null,
    val telefonos: List<RadarTelefonoDto> = emptyList(),
    val equipos: List<RadarDetalleEquipoDto> = emptyList(),
    val evidencias: List<RadarEvidenciaDto> = emptyList(),
    val pagosRecientes: List<RadarPagoRecienteDto> = emptyList(),
    val fromCache: Boolean = false,
    val info: String? = null,
    val error: String? = null,
    val mostrarClipDialog: Boolean = false,
    val clipsPendientes: List<PagoClipDto> = emptyList(),
    val loadingClips: Boolean = false,
    // Id del pago que se está aplicando ahora.
    val applyingClipId: Int? = null,
    val recuperar: RadarRecuperarInfoDto? = null,
    val recuperando: Boolean = false,
    val errorRecuperar: String? = null,
)
