/*
 * Holds, as one immutable value, what a profile screen shows: five nullable server responses and a
 * phone string, all null by default, three boolean progress flags, and optional info and error
 * texts.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.api.dto.MiCajaResponse
import com.vellanix.apptecs.data.api.dto.MiDiaResponse
import com.vellanix.apptecs.data.api.dto.MiKitResponse
import com.vellanix.apptecs.data.api.dto.MisRecursosResponse
import com.vellanix.apptecs.data.api.dto.VehiculoResponse

/**
 * Changes are made with copy(), which replaces only the named fields and keeps the rest.
 */
data class PerfilUiState(
    val caja: MiCajaResponse? = null,
    val telefono: String? = null,
    val vehiculo: VehiculoResponse? = null,
    val recursos: MisRecursosResponse? = null,
    val kit: MiKitResponse? = null,
    val dia: MiDiaResponse? = null,
    val loading: Boolean = false,
    val savingTel: Boolean = false,
    val sendingCorte: Boolean = false,
    val info: String? = null,
    val error: String? = null,
)
