package com.vellanix.apptecs.ui.trabajo

import com.vellanix.apptecs.data.api.dto.PasosResponse

/** Estado de la pantalla de trabajo: los pasos del reporte y si vinieron de la caché ([offline]). */
data class TrabajoUiState(
    val loading: Boolean = false,
    val response: PasosResponse? = null,
    val offline: Boolean = false,
    val error: String? = null,
)
