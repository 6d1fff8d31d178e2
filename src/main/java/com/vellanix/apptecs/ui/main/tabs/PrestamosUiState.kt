/*
 * Immutable list state: PrestamoDto items, a loading flag and an optional error text.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.api.dto.PrestamoDto

data class PrestamosUiState(
    val prestamos: List<PrestamoDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null)
