package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.data.api.dto.PagoServicioDto

/**
 * A set applyingClipId blocks further applies; info and error persist until consumed.
 */
data class CuentaUiState(
    val clipsPendientes: List<PagoClipDto> = emptyList(),
    /** Últimos pagos del servicio. */
    val pagos: List<PagoServicioDto> = emptyList(),
    val loading: Boolean = false,
    /** ID del clip que se está aplicando ahora. */
    val applyingClipId: Int? = null,
    val info: String? = null,
    val error: String? = null,
)
