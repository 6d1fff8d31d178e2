package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.MisNumerosResponse

/**
 * Estado de "Mis bonos". [fecha] nula = semana actual. [fromCache]/[fetchedAt] son de los números;
 * [info], [error] y [apelacionOk] son avisos de una vez.
 */
data class MisBonosUiState(
    val data: MisBonosResponse? = null,
    val numeros: MisNumerosResponse? = null,
    val fromCache: Boolean = false,
    val fetchedAt: Long? = null,
    val fecha: String? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val enviando: Boolean = false,
    val apelacionOk: Boolean = false,
    val info: String? = null,
)
