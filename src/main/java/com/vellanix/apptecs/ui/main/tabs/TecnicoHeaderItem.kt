/*
 * Renders the technician header from the shared profile state plus a name that is fixed at
 * construction.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.api.dto.MisRecursosResponse

internal class TecnicoHeaderItem(
    private val state: State<PerfilUiState>,
    private val nombre: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val recursos: MisRecursosResponse? = state.value.recursos
        // While recursos is null, tecnico is passed as null and only nombre carries data.
        TecnicoHeader(tecnico = recursos?.tecnico, nombre = nombre)
    }
}
