package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.MiKitResponse
import com.vellanix.apptecs.data.api.dto.MisRecursosResponse

/** Estado de Mi vehículo, Mi herramienta y Mis actas. [bajando]: id del acta cuyo PDF se baja. */
data class RecursosUiState(
    val recursos: MisRecursosResponse? = null,
    val kit: MiKitResponse? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val bajando: Int? = null,
)
